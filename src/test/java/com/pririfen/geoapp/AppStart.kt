/*
 * The app's start for a terminal: launches MainActivity in Robolectric as a device would, lets
 * its splash run out and prints the texts on the screen, the onboarding's first when it opens.
 * Not part of the test suite (its name matches no test pattern); run it by name:
 * mvn -B -q test -Dtest=AppStart
 */
package com.pririfen.geoapp

import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shadowOf(main).nextStartedActivity?.let {
            val next = Robolectric.buildActivity(OnboardingActivity::class.java, it).setup().get()
            println("── " + it.component!!.shortClassName + "\n" + screen(next).joinToString("\n"))
        }
        println("── MainActivity\n" + screen(main).joinToString("\n"))
    }
}
