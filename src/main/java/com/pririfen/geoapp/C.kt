/*
 * Holds the app's shared color palette as ARGB ints, parsed from hex strings when the object is
 * first used. Other code reads these values directly, so changing one here changes it everywhere
 * it is used.
 */
package com.pririfen.geoapp

import android.graphics.Color

// App color palette
object C {
    val BG = Color.parseColor("#0A0714")
    val PANEL = Color.parseColor("#141024")
    val PANEL_SOFT = Color.parseColor("#1B1436")
    val NEON = Color.parseColor("#9D7BFF")
    val CYAN = Color.parseColor("#00F0FF")
    val PURPLE = Color.parseColor("#8B5CF6")
    val PURPLE_SOFT = Color.parseColor("#B794FF")
    val GOLD = Color.parseColor("#D4B896")
    val GOLD_BRIGHT = Color.parseColor("#EAD2A8")
    val TEXT = Color.parseColor("#B8BCC6")
    val TEXT_DIM = Color.parseColor("#8A86A0")
    val WHITE = Color.parseColor("#FFFFFF")

    /**
     * HOLO_BLUE holds the same value as CYAN.
     */
    val HOLO_BLUE = Color.parseColor("#00F0FF")
    val HOLO_PINK = Color.parseColor("#FF4FD8")
    val HOLO_PURPLE = Color.parseColor("#9D5CFF")
    val HOLO_GOLD = Color.parseColor("#FFD66E")

    val SUCCESS = Color.parseColor("#34D399")
    val ERROR = Color.parseColor("#F87171")
}
