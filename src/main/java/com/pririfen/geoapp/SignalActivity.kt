/*
 * The signal of the day (СИГНАЛ ДНЯ): the term GlossaryData.termOfDay gives, with its category,
 * title and paragraphs, and a card that opens it in GlossaryActivity through the extra id.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import ru.pririfen.geoapp.R

class SignalActivity : Activity() {
    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transition is wrapped so that a failing transition does not stop the screen from
        // opening.
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            // The glossary is loaded before termOfDay is asked for a term.
            GlossaryData.load(this)
            val t = GlossaryData.termOfDay()
            // 3 is the bottom bar index that the knowledge screens share.
            val col = UI.page(this, "СИГНАЛ ДНЯ", "Прогноз на сегодня: один термин, который стоит держать в голове весь день.", 3, true)
            // The term's short category name, upper-cased, serves as a small heading above the
            // title.
            col.addView(UI.label(this, GlossaryData.shortCategory(t.category).uppercase(), 11f, C.GOLD_BRIGHT,
                orbitron = true, spacing = 0.2f).apply { setPadding(0, dp(20), 0, 0) })
            col.addView(UI.label(this, t.title, 20f, Color.WHITE, bold = true).apply { setPadding(0, dp(6), 0, 0) })
            for (p in t.paragraphs) col.addView(UI.label(this, p, 14f, C.TEXT).apply {
                setPadding(0, dp(12), 0, 0); setLineSpacing(0f, 1.2f) })
            UI.card(this, col, "ОТКРЫТЬ В СЛОВАРЕ", "связанные термины · избранное", C.GOLD) {
                // The id extra makes GlossaryActivity show this term's page, with its plain text
                // and related terms, instead of the list.
                startActivity(Intent(this, GlossaryActivity::class.java).putExtra("id", t.id))
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }
}
