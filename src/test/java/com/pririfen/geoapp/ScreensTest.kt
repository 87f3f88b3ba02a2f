/*
 * Opens the services, cabinet and settings screens directly and checks what their cards and
 * buttons start. For each tap, the intent Robolectric recorded is reduced to either the URL of a
 * view action or the class name of the activity started, so one string comparison covers both
 * kinds.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun <T : Activity> open(c: Class<T>): T = Robolectric.buildActivity(c).setup().get()

    /** Taps the card or link showing text and returns what it started: a class name or a URL. */
    private fun tapped(a: Activity, text: String): String {
        tap(a, text)
        val i: Intent = shadowOf(a).nextStartedActivity
        // A view action yields its data URL; any other intent must name a component, or the !!
        // throws.
        return if (i.action == Intent.ACTION_VIEW) i.dataString!! else i.component!!.className
    }

    @Test fun servicesShowTheCatalogueAndPayLinks() {
        val a = open(ServicesActivity::class.java)
        val s = screen(a)
        for (svc in ServicesData.load(a)) assertTrue(s.containsAll(listOf(svc.name, svc.desc, "${svc.price} · ${svc.term}")))
        val pays = ArrayList<String>()
        var v = find(a.window.decorView, "ОПЛАТИТЬ")
        // Blanking a pressed button's label hides it from find, so each pass reaches the next
        // ОПЛАТИТЬ in layout order, and the loop ends when none is left.
        while (v != null) {
            v.performClick(); pays.add(shadowOf(a).nextStartedActivity.dataString!!)
            v.text = ""; v = find(a.window.decorView, "ОПЛАТИТЬ")
        }
        // Three buttons are expected: the first with its own URL, the other two sharing PAY_URL.
        assertEquals(listOf("https://shop.example/pay/audit", ServicesData.PAY_URL, ServicesData.PAY_URL), pays)
        assertEquals("https://vk.com/example_audit", tapped(a, "VK"))
    }

    @Test fun cabinetAndSettingsCardsStartWhatTheyName() {
        val c = open(CabinetActivity::class.java)
        assertEquals("https://mysite.example/contacts", tapped(c, "ЗАЯВКА"))
        assertEquals(ServicesActivity::class.java.name, tapped(c, "ОПЛАТА"))
        assertEquals(TechCheckActivity::class.java.name, tapped(c, "РЕЗУЛЬТАТ"))
        val s = open(SettingsActivity::class.java)
        assertEquals(OnboardingActivity::class.java.name, tapped(s, "ЗНАКОМСТВО"))
        assertEquals("https://t.me/example_bot", tapped(s, "ЛАББОТ"))
        assertEquals(BlogActivity::class.java.name, tapped(s, "БЛОГ"))
    }
}
