/*
 * The lab's tools opened as the user does, from LabsActivity's cards: the echo plays every step,
 * a choice shows its detail and plays its steps, and toggles count and keep their flags.
 */
package com.pririfen.geoapp

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * Builds a fresh LabsActivity on each call and returns the intent its tapped card started.
     * start builds WidgetActivity from that intent, so a widget can be reopened from the same one.
     */
    private fun intentFor(card: String): Intent {
        val labs = Robolectric.buildActivity(LabsActivity::class.java).setup().get()
        tap(labs, card)
        return shadowOf(labs).nextStartedActivity
    }

    private fun start(i: Intent) = Robolectric.buildActivity(WidgetActivity::class.java, i).setup().get()

    /** The log's step numbers, once the stage has played its last step and stopped. */
    private fun played(a: WidgetActivity, n: Int): List<String> {
        // Waits until the stage stops and the last step [n/n] shows. It then takes the log, one
        // TextView with a line per step, and keeps each line's first word.
        until { !a.stage.scanning && find(a.window.decorView, "[$n/$n]") != null }
        return find(a.window.decorView, "[1/$n]")!!.text.trim().lines().map { it.substringBefore(" ") }
    }

    @Test fun echoShowsEveryStepInOrderAndStops() {
        val a = start(intentFor("ЭХО-СКАН"))
        assertEquals((1..5).map { "[$it/5]" }, played(a, 5))
        assertTrue(screen(a).contains("Эхо затихло: видимость 28%"))
    }

    @Test fun choiceShowsItsDetailAndPlaysItsStepsAnew() {
        val a = start(intentFor("ВЫБОР ОТВЕТА"))
        // No step plays before a choice is made.
        assertNull(find(a.window.decorView, "[1/3]"))
        tap(a, "Упомянет в списке")
        assertTrue(screen(a).containsAll(listOf("ШАНС 41%", "Вы — один из многих")))
        assertTrue(find(a.window.decorView, "нужны цифры, кейсы") != null)
        assertEquals(listOf("[1/3]", "[2/3]", "[3/3]"), played(a, 3))
        tap(a, "Не вспомнит")
        assertTrue(screen(a).containsAll(listOf("ШАНС 6%", "Вас нет в ответе")))
        // The second choice replays from [1/3], and the log holds only its three lines, so the
        // first run's lines were cleared.
        assertEquals(listOf("[1/3]", "[2/3]", "[3/3]"), played(a, 3))
    }

    @Test fun togglesCountAndKeepTheirFlags() {
        val i = intentFor("GEO-ЧЕК-ЛИСТ")
        val a = start(i)
        assertTrue(screen(a).contains("Готово: 0 из 6"))
        tap(a, "Есть llms.txt"); tap(a, "Разметка Schema.org")
        assertTrue(screen(a).contains("Готово: 2 из 6"))
        tap(a, "Есть llms.txt")
        assertTrue(screen(a).contains("Готово: 1 из 6"))
        // A second activity built from the same intent shows the count, and each toggle's state is
        // the text right after its label.
        val b = screen(start(i))
        assertTrue(b.contains("Готово: 1 из 6"))
        assertEquals(listOf("○ НЕТ", "✓ ЕСТЬ"), listOf("Есть llms.txt", "Разметка Schema.org").map { b[b.indexOf(it) + 1] })
    }
}
