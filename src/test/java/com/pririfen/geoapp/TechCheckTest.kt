/*
 * Runs the site scan against the local server that serve() starts before each test, and reads the
 * verdict from the screen. The cases are a full score, a partial one with half-marks, an
 * unreachable host, the empty-field message and the daily limit kept in the geoapp_techcheck
 * preferences. Results arrive asynchronously, so scan() polls with until.
 */
package com.pririfen.geoapp

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TechCheckTest {
    @Before fun start() = serve()

    private fun field(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { field(v.getChildAt(it)) }
        else -> null
    }

    /** Types the address, taps the button and waits for the summary of this scan. */
    private fun scan(a: TechCheckActivity, site: String, url: String): List<String> {
        field(a.window.decorView)!!.setText(site)
        tap(a, "ЗАПУСТИТЬ СКАН")
        until { find(a.window.decorView, "Приборы прошли по: $url") != null }
        return screen(a)
    }

    @Test fun scanOfAGoodSiteScoresTen() {
        val a = Robolectric.buildActivity(TechCheckActivity::class.java).setup().get()
        val s = scan(a, "mysite.example", "https://mysite.example")
        assertEquals(10, s.count { it.startsWith("✓") })
        assertTrue(s.contains("СЧЁТ: 10/10"))
        assertTrue(s.contains("Лаборатория чистая. AI-агентам здесь легко вас найти."))
    }

    @Test fun failingSitesUnreachableHostsEmptyFieldAndDailyLimit() {
        val a = Robolectric.buildActivity(TechCheckActivity::class.java).setup().get()
        tap(a, "ЗАПУСТИТЬ СКАН")
        assertTrue(screen(a).contains("Введите адрес сайта — приборам нужно что-то сканировать."))

        var s = scan(a, "weaksite.example", "https://weaksite.example")
        assertTrue(s.contains("◐  есть только одно из двух: title или description"))
        assertTrue(s.contains("✗  robots.txt нет или он закрывает весь сайт от роботов"))
        assertTrue(s.contains("✓  на главной есть заголовок H1"))
        // A partial ◐ result goes with a fractional score of 3.5, not a whole number.
        assertTrue(s.contains("СЧЁТ: 3.5/10"))
        assertTrue(s.contains("Много слепых зон — нейросети вас плохо видят."))

        s = scan(a, "https://nosite.example/", "https://nosite.example")
        // An unreachable host fails three checks as not reached, besides HTTPS and page load, and
        // scores 0/10.
        assertEquals(3, s.count { it.contains("не дотянулся") })
        assertTrue(s.contains("✗  сайт не отвечает по HTTPS — нейросети не доверяют незащищённым адресам"))
        assertTrue(s.contains("✗  главная грузится слишком долго или не грузится"))
        assertTrue(s.contains("СЧЁТ: 0/10"))

        val prefs = a.getSharedPreferences("geoapp_techcheck", Context.MODE_PRIVATE)
        // The empty-field tap did not count, so two real scans give 2. Setting the count to 3
        // makes the next tap show the limit, and the day is stored as today's yyyyMMdd.
        assertEquals(2, prefs.getInt("count", 0))
        prefs.edit().putInt("count", 3).apply()
        tap(a, "ЗАПУСТИТЬ СКАН")
        assertTrue(screen(a).contains("Лимит приборов на сегодня исчерпан (3 проверки). Завтра они будут свободны снова."))
        assertEquals(SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()), prefs.getString("day", ""))
    }
}
