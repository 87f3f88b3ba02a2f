/*
 * The ЕЩЁ tab: a hub of cards to the introduction again, the lab's Telegram bot and the blog.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class SettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            UI.initFonts(this)
            // 4 is passed as the bottom bar's active index, the last of its five tabs.
            val col = UI.page(this, "ЕЩЁ", "Знакомство, лаббот и блог лаборатории.", 4)
            UI.card(this, col, "ЗНАКОМСТВО", "три шага о приложении ещё раз", C.NEON) {
                // This opens the onboarding directly, whatever the onboarded flag in geoapp_prefs
                // holds.
                startActivity(Intent(this, OnboardingActivity::class.java))
            }
            UI.card(this, col, "ЛАББОТ В TELEGRAM", "бот лаборатории", C.NEON) {
                // The bot link goes through ACTION_VIEW to whatever app handles it.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_bot")))
            }
            UI.card(this, col, "БЛОГ", "статьи лаборатории · кэш офлайн", C.GOLD) {
                // BlogActivity is where the articles come from that BlogArticleActivity opens with
                // its url and title extras.
                startActivity(Intent(this, BlogActivity::class.java))
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }
}
