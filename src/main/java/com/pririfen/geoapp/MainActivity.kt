/*
 * The launcher. It shows SplashView full screen for a moment, then opens OnboardingActivity on the
 * first run (no onboarded flag in geoapp_prefs, which OnboardingActivity writes) and builds the
 * home: the splash's lines over cards to the services, the tech check and the knowledge hub, with
 * the bottom bar under them. The bar gets an active index outside 0..4, so no tab is highlighted
 * and its КАБИНЕТ tab opens CabinetActivity.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            UI.initFonts(this)
            setContentView(SplashView(this))
            Handler(Looper.getMainLooper()).postDelayed({ if (!isFinishing) home() }, 1700)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    private fun home() {
        try {
            if (getSharedPreferences("geoapp_prefs", MODE_PRIVATE).getString("onboarded", "") != "1")
                startActivity(Intent(this, OnboardingActivity::class.java))
            val col = UI.page(this, "GEO-АПГРЕЙД", "лаборатория AI-видимости", -1, back = false)
            UI.card(this, col, "УСЛУГИ", "каталог лаборатории · оплата по ссылке", C.GOLD) { open(ServicesActivity::class.java) }
            UI.card(this, col, "ТЕХ-ПРОВЕРКА", "10 приборов пройдут по вашему сайту", C.NEON) { open(TechCheckActivity::class.java) }
            UI.card(this, col, "ЗНАНИЯ", "словарь · калькулятор · блог · интерактивы", C.NEON) { open(KnowledgeActivity::class.java) }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    private fun open(c: Class<*>) = startActivity(Intent(this, c))
}
