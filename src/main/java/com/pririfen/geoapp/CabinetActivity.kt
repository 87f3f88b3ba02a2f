/*
 * The cabinet hub (tab КАБИНЕТ): the onboarding's three promises as cards, each leading to what
 * the app already has: the request form on the site, payment through the services screen, and the
 * lab's tech check.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class CabinetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            UI.initFonts(this)
            val col = UI.page(this, "КАБИНЕТ", "Заявка, оплата и результат — в одном месте.", 0)
            UI.card(this, col, "ЗАЯВКА", "форма заявки на сайте лаборатории", C.NEON) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://mysite.example/contacts")))
            }
            UI.card(this, col, "ОПЛАТА", "выберите услугу и оплатите по ссылке", C.GOLD) {
                startActivity(Intent(this, ServicesActivity::class.java))
            }
            UI.card(this, col, "РЕЗУЛЬТАТ", "тех-проверка сайта приборами лаборатории", C.NEON) {
                startActivity(Intent(this, TechCheckActivity::class.java))
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }
}
