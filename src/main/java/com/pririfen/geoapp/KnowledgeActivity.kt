/*
 * Builds the knowledge hub screen in code: a header, a column of tappable cards that each open
 * another activity, and a footer line, all inside a scroll view above a bottom navigation bar.
 * onCreate loads the glossary before building the layout, and any failure in fonts, loading or
 * layout is passed to ServicesData.crash instead of escaping.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import ru.pririfen.geoapp.R

/** Хаб «Знания»: словарь, калькулятор, блог, интерактивы, сигнал дня. */
class KnowledgeActivity : Activity() {
    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // The transition call has its own try block, so a failure there cannot stop the screen
        // from being built.
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            // Cheap after the first call, because load returns early once terms are set.
            GlossaryData.load(this)
            buildUI()
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    private fun buildUI() {
        val ctx: Context = this
        val root = FrameLayout(ctx).apply {
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(C.BG, Color.parseColor("#170E32")))
        }
        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(26), dp(20), dp(30))
        }

        col.addView(UI.label(ctx, "LEARN · SIGNALS · MEASURE", 10.5f,
            C.NEON, orbitron = true, spacing = 0.26f))
        col.addView(UI.label(ctx, "ЗНАНИЯ", 24f, Color.WHITE, true, true, 0.04f)
            .apply { setPadding(0, dp(6), 0, 0) })
        col.addView(UI.label(ctx,
            "Словарь, калькулятор метрик, блог и живые приборы лаборатории — всё работает в кармане.",
            13f, C.PURPLE_SOFT).apply { setPadding(0, dp(8), 0, 0) })

        // Each call appends one bordered card with the given accent to col, spaced by a top
        // margin, and starts the given activity class when tapped.
        fun item(name: String, sub: String, accent: Int, act: Class<*>) {
            val card = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                background = UI.panel(C.PANEL, accent, 1, dp(16))
                setPadding(dp(16), dp(14), dp(14), dp(14))
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(12) }
            }
            card.addView(UI.label(ctx, name, 14.5f, Color.WHITE, true, true, 0.05f))
            card.addView(UI.label(ctx, sub, 11.5f, C.TEXT)
                .apply { setPadding(0, dp(5), 0, 0) })
            card.setOnClickListener { startActivity(Intent(ctx, act)) }
            UI.ripple(card, Color.argb(48, 0, 240, 255))
            col.addView(card)
        }
        item("СЛОВАРЬ", "88 терминов GEO · поиск · избранное · офлайн", C.NEON, GlossaryActivity::class.java)
        item("КАЛЬКУЛЯТОР", "10 метрик · формулы лаборатории · офлайн", C.NEON, CalculatorActivity::class.java)
        item("БЛОГ", "статьи лаборатории · RSS · кэш офлайн", C.GOLD, BlogActivity::class.java)
        item("ИНТЕРАКТИВЫ", "7 живых приборов · как на сайте", C.NEON, LabsActivity::class.java)
        item("СИГНАЛ ДНЯ", "прогноз на сегодня · 43 сигнала", C.GOLD, SignalActivity::class.java)

        col.addView(UI.label(ctx, "knowledge-lab.example · лаборатория AI-видимости",
            9.5f, C.TEXT_DIM, orbitron = true, spacing = 0.1f).apply {
                setPadding(0, dp(24), 0, 0); gravity = Gravity.CENTER })

        val sc = ScrollView(ctx).apply { isVerticalScrollBarEnabled = false }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the column spans the width and grows with
        // its content, so the scroll view can scroll it.
        sc.addView(col, FrameLayout.LayoutParams(-1, -2))
        root.addView(sc, FrameLayout.LayoutParams(-1, -1))

        val page = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        // Zero height with weight 1 gives the scrolling area all the height the nav bar leaves,
        // keeping the bar pinned at the bottom.
        root.layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        page.addView(root)
        page.addView(UI.navBar(this, 3))
        setContentView(page)
        // Called after setContentView, once col holds every card and label.
        UI.stagger(col)
    }
}
