/*
 * Reads the service catalogue from the services.json asset into Svc objects. It also provides
 * crash, which replaces an activity's content with a scrollable stack trace.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.widget.ScrollView
import android.widget.TextView
import org.json.JSONArray

/**
 * Услуги из assets/services.json + вспомогательные функции, общие для активити.
 */
object ServicesData {

    const val PAY_URL = "https://shop.example/contacts.html"

    /**
     * Every field except pay must be present in the JSON; pay defaults to an empty string.
     */
    class Svc(
        val id: String, val name: String, val price: String,
        val term: String, val line: String, val desc: String,
        val vk: String, val pay: String = ""
    )

    /** Показать ошибку прямо на экране — чтобы любая ошибка была видна */
    fun crash(a: Activity, e: Throwable) {
        val tv = TextView(a).apply {
            typeface = Typeface.MONOSPACE
            textSize = 11f
            setTextColor(Color.WHITE)
            text = "ОШИБКА\n\n" + Log.getStackTraceString(e)
        }
        /**
         * The ScrollView lets a long stack trace be scrolled instead of being cut off at the
         * screen edge.
         */
        val scr = ScrollView(a).apply { addView(tv) }
        a.setContentView(scr)
    }

    fun load(ctx: Context): List<Svc> {
        val out = ArrayList<Svc>()
        try {
            val json = ctx.assets.open("services.json").bufferedReader().use { it.readText() }
            val arr = JSONArray(json)
            // getString throws when a key is missing. Because of the catch, the entries parsed
            // before the failing one are kept, and a missing file or malformed JSON gives an empty
            // list.
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                out.add(
                    Svc(
                        o.getString("id"), o.getString("name"), o.getString("price"),
                        o.getString("term"), o.getString("line"), o.getString("desc"),
                        o.getString("vk"), o.optString("pay", "")
                    )
                )
            }
        } catch (_: Exception) { }
        return out
    }
}
