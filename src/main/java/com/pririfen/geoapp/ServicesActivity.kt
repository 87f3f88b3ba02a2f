/*
 * The service catalogue (tab УСЛУГИ): a card per service of assets/services.json with its name,
 * price, term, line and description, and two links opened with ACTION_VIEW: ОПЛАТИТЬ (the
 * service's own pay link, else ServicesData.PAY_URL) and its VK page.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout

class ServicesActivity : Activity() {
    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            UI.initFonts(this)
            // 1 is passed as the bottom bar's active index.
            val col = UI.page(this, "УСЛУГИ", "Выберите услугу и оплатите по персональной ссылке.", 1)
            // One card is made for each entry ServicesData.load returns, in the order returned.
            for (s in ServicesData.load(this)) {
                val card = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    background = UI.panel(C.PANEL, C.GOLD, 1, dp(16))
                    setPadding(dp(16), dp(14), dp(14), dp(14))
                }
                card.addView(UI.label(this, s.name, 15f, Color.WHITE, true, true, 0.05f))
                card.addView(UI.label(this, "${s.price} · ${s.term}", 12f, C.GOLD_BRIGHT).apply { setPadding(0, dp(5), 0, 0) })
                card.addView(UI.label(this, s.line, 12f, C.PURPLE_SOFT).apply { setPadding(0, dp(5), 0, 0) })
                card.addView(UI.label(this, s.desc, 12f, C.TEXT).apply { setPadding(0, dp(6), 0, 0) })
                val links = LinearLayout(this).apply { setPadding(0, dp(10), 0, 0) }
                // A service with an empty pay link falls back to the common PAY_URL.
                links.addView(link("ОПЛАТИТЬ →", C.GOLD_BRIGHT, s.pay.ifEmpty { ServicesData.PAY_URL }))
                // The VK link is used as given, with no fallback.
                links.addView(link("VK →", C.CYAN, s.vk))
                card.addView(links)
                col.addView(card, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) })
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    /**
     * The link is a bold tappable label, not a button; its right padding of 20dp spaces the links
     * apart in their row.
     */
    private fun link(text: String, color: Int, url: String) =
        UI.label(this, text, 12f, color, bold = true, orbitron = true, spacing = 0.1f).apply {
            setPadding(0, 0, dp(20), 0)
            setOnClickListener {
                // The click sound plays before the link is opened.
                UI.sfx(this@ServicesActivity, "click")
                // Any failure to open the link, such as no app to view it or an unusable URL, is
                // ignored, so the tap then does nothing.
                try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: Throwable) {}
            }
        }
}
