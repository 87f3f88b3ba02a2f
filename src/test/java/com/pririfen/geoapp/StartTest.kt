/*
 * Checks the app's start under Robolectric: the splash and its timing, the onboarding flag in the
 * app's preferences, the splash's turning ring, the pulse animator ending with its screen, and the
 * bottom bar's tabs. main() moves the splash on by advancing the main looper's clock 2 s.
 * started() pops the next intent Robolectric recorded, so each call sees a later start or null.
 * Where the flag must already be set, the preferences are written before main().
 */
package com.pririfen.geoapp

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("geoapp_prefs", Context.MODE_PRIVATE)

    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    /**
     * Before the clock moves, the content must be the splash and nothing may have been started;
     * the 2 s idle then lets the screen go on.
     */
    private fun main(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) is SplashView)
        assertNull(started(main))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return main
    }

    /** Taps a tab of the bottom bar, the last view of the screen's column. */
    private fun tab(a: Activity, name: String) {
        // The search is limited to the bar, the page's last child. find matches by containment, so
        // a label such as ПРОВЕРКА would also hit ТЕХ-ПРОВЕРКА on the home screen.
        val page = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        var v: android.view.View = find(page.getChildAt(page.childCount - 1), name)!!
        while (!v.hasOnClickListeners()) v = v.parent as android.view.View
        v.performClick()
    }

    @Test fun firstStartShowsSplashThenOnboardingAndHome() {
        val main = main()
        assertEquals(OnboardingActivity::class.java.name, started(main))
        assertTrue(screen(main).containsAll(listOf("NEURO VISIBILITY LAB", "GEO-АПГРЕЙД", "лаборатория AI-видимости")))
        tap(main, "ТЕХ-ПРОВЕРКА")
        assertEquals(TechCheckActivity::class.java.name, started(main))
    }

    @Test fun splashRingTurnsFromFrameToFrame() {
        val splash = SplashView(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        splash.layout(0, 0, 1080, 1920)
        val angles = ArrayList<Float>()
        // The canvas records each rotate call instead of drawing. Two draws about 100 ms apart
        // must each rotate once, and their angles must differ by 2 to 80 degrees, so the ring has
        // turned between frames.
        val canvas = object : Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            override fun rotate(degrees: Float) { angles.add(degrees) }
        }
        splash.draw(canvas); Thread.sleep(100); splash.draw(canvas)
        assertEquals(2, angles.size)
        assertTrue(angles[1] - angles[0] in 2f..80f)
    }

    @Test fun pulseStopsWhenItsScreenCloses() {
        val c = Robolectric.buildActivity(CabinetActivity::class.java).setup()
        // Idling first lets the screen's own animators start. The count taken next is then the
        // baseline that the pulse adds one to and that destroy must return to.
        shadowOf(Looper.getMainLooper()).idle()
        val running = ValueAnimator.getCurrentAnimationsCount()
        UI.pulse(View(c.get()).also { c.get().findViewById<ViewGroup>(android.R.id.content)!!.addView(it) })
        assertEquals(running + 1, ValueAnimator.getCurrentAnimationsCount())
        c.pause().stop().destroy()
        assertEquals(running, ValueAnimator.getCurrentAnimationsCount())
    }

    @Test fun startWithTheFlagSkipsOnboarding() {
        prefs().edit().putString("onboarded", "1").apply()
        val main = main()
        assertNull(started(main))
        assertTrue(screen(main).contains("GEO-АПГРЕЙД"))
    }

    @Test fun onboardingStoresTheFlagOnlyAtTheEnd() {
        val skip = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        tap(skip, "ПРОПУСТИТЬ")
        assertTrue(skip.isFinishing)
        // Skipping closes the onboarding without writing the flag; only НАЧАТЬ on the third page
        // stores "1".
        assertNull(prefs().getString("onboarded", null))

        val a = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        tap(a, "ДАЛЕЕ →")
        assertTrue(screen(a).contains("Оплата без путаницы"))
        tap(a, "ДАЛЕЕ →")
        assertTrue(screen(a).contains("Результат у вас"))
        assertFalse(a.isFinishing)
        tap(a, "НАЧАТЬ")
        assertTrue(a.isFinishing)
        assertEquals("1", prefs().getString("onboarded", null))
    }

    @Test fun bottomBarTabs() {
        prefs().edit().putString("onboarded", "1").apply()
        val main = main()
        val targets = listOf("КАБИНЕТ" to CabinetActivity::class.java, "УСЛУГИ" to ServicesActivity::class.java,
            "ПРОВЕРКА" to TechCheckActivity::class.java, "ЗНАНИЯ" to KnowledgeActivity::class.java, "ЕЩЁ" to SettingsActivity::class.java)
        for ((name, cls) in targets) { tab(main, name); assertEquals(cls.name, started(main)) }
        assertFalse(main.isFinishing)

        // From ServicesActivity, КАБИНЕТ goes back to MainActivity, and the screen's own tab
        // starts nothing and leaves it open. The blog screen instead finishes on a tab.
        val services = Robolectric.buildActivity(ServicesActivity::class.java).setup().get()
        tab(services, "КАБИНЕТ")
        assertEquals(MainActivity::class.java.name, started(services))
        tab(services, "УСЛУГИ")
        assertNull(started(services))
        assertFalse(services.isFinishing)

        val blog = Robolectric.buildActivity(BlogActivity::class.java).setup().get()
        tab(blog, "ЗНАНИЯ")
        assertTrue(blog.isFinishing)
    }
}
