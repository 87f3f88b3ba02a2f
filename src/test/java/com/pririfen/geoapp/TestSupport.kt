/*
 * Helpers shared by the tests: the stand-in server of stubs/, reading the texts on a screen,
 * tapping a view by its text and running the main looper until a worker thread's result shows.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

fun serve() = stubs.StubServer.start()

/** Every TextView's text under v, in layout order. */
fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun screen(a: Activity) = texts(a.window.decorView)

/** The first TextView under v whose text contains text. */
fun find(v: View, text: String): TextView? = when {
    v is TextView && v.text.contains(text) -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
    else -> null
}

/** Clicks the nearest view that listens for clicks, from the one showing text up. */
fun tap(a: Activity, text: String) {
    var v: View = find(a.window.decorView, text) ?: error("no view shows «$text»: ${screen(a)}")
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** Runs the main looper until cond holds, so that worker threads can post back; fails after 30 s. */
fun until(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 30000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
