/*
 * Runs a three-step introduction. The screens list holds a title, a body and a glyph style for
 * each step, and idx marks the current step. paintScreen copies that entry into the glyph, the
 * text views, the button label and the dot row. buildUI must run first, because it creates the
 * lateinit views that every repaint touches. The button moves idx forward until the last step,
 * where it stores an onboarded flag in shared preferences and closes; the skip label closes
 * without storing it.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class OnboardingActivity : Activity() {

    /**
     * Each Triple holds the title, the body text and the integer passed to the glyph's setStyle.
     */
    private val screens = listOf(
        Triple("Работа видна", "Заявка, оплата и статус — в одном месте. Без переписки и потерянных файлов.", 0),
        Triple("Оплата без путаницы", "Выбираете услугу, платите по персональной ссылке, добавляете чек.", 1),
        Triple("Результат у вас", "Когда работа завершена, отчёт появляется прямо в приложении.", 2)
    )
    /**
     * Always stays in 0..screens.size-1, because next() only increments it while it is below the
     * last index.
     */
    private var idx = 0

    private lateinit var glyph: OnboardGlyph
    private lateinit var titleView: TextView
    private lateinit var bodyView: TextView
    private lateinit var dots: LinearLayout
    private lateinit var btnView: LinearLayout

    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Catching Throwable also covers errors, not only exceptions, so any failure during setup
        // shows its stack trace instead of an empty activity.
        try {
            UI.initFonts(this)
            buildUI()
        } catch (e: Throwable) {
            val tv = TextView(this)
            tv.typeface = Typeface.MONOSPACE
            tv.textSize = 11f
            tv.setTextColor(Color.WHITE)
            tv.text = "ОШИБКА\n\n" + Log.getStackTraceString(e)
            setContentView(tv)
        }
    }

    private fun gradBg() = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(C.BG, Color.parseColor("#170E32"))
    )

    private fun buildUI() {
        val root = FrameLayout(this).apply { background = gradBg() }
        // Added before the scroll view, so it draws underneath the content; -1 is MATCH_PARENT for
        // both dimensions.
        root.addView(NeuroBackground(this), FrameLayout.LayoutParams(-1, -1))

        val col = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dp(30), dp(40), dp(30), dp(30))
        }

        // лейбл сверху
        col.addView(UI.label(this, "BRIGHTFIELD STUDIO", 10.5f, C.NEON, false, true, 0.26f))

        // глиф
        glyph = OnboardGlyph(this, screens[idx].third)
        col.addView(glyph, LinearLayout.LayoutParams(dp(190), dp(190)).apply { topMargin = dp(46) })

        // заголовок
        titleView = UI.label(this, screens[idx].first, 25f, Color.WHITE, true)
        titleView.gravity = Gravity.CENTER
        titleView.setPadding(0, dp(30), 0, 0)
        col.addView(titleView)

        // текст
        bodyView = UI.label(this, screens[idx].second, 14.5f, C.TEXT)
        bodyView.gravity = Gravity.CENTER
        bodyView.setLineSpacing(0f, 1.35f)
        bodyView.setPadding(0, dp(14), 0, 0)
        col.addView(bodyView)

        // точки
        dots = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER }
        // Fills the dot row once now; paintScreen rebuilds it again at the end of buildUI.
        paintDots()
        col.addView(dots, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(30) })

        // кнопка далее
        btnView = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = UI.panel(C.PANEL_SOFT, C.CYAN, 1, dp(16))
            setPadding(dp(18), dp(15), dp(18), dp(15))
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(26) }
            setOnClickListener { next() }
        }
        UI.ripple(btnView, Color.argb(56, 0, 240, 255))
        col.addView(btnView)

        // пропустить
        col.addView(UI.label(this, "ПРОПУСТИТЬ", 10.5f, C.TEXT_DIM, false, true, 0.18f).apply {
            setPadding(0, dp(16), 0, 0)
            setOnClickListener { finish() }
        })

        val scroll = ScrollView(this).apply {
            isVerticalScrollBarEnabled = false
            addView(col, FrameLayout.LayoutParams(-1, -2))
        }
        root.addView(scroll, FrameLayout.LayoutParams(-1, -1))
        setContentView(root)

        UI.stagger(col)
        // Until this call btnView has no child, so the button's text label exists only after the
        // first repaint.
        paintScreen()
    }

    private fun paintDots() {
        // Clearing first keeps repeated calls from piling up dots; the row always holds exactly
        // screens.size views.
        dots.removeAllViews()
        for (i in screens.indices) {
            val d = View(this).apply {
                // The current dot is stretched into a pill: with idx 1 of 3, the widths are 7, 20
                // and 7 dp, each with 4 dp margins on both sides.
                layoutParams = LinearLayout.LayoutParams(if (i == idx) dp(20) else dp(7), dp(7)).apply {
                    leftMargin = dp(4); rightMargin = dp(4)
                }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = dp(4).toFloat()
                    setColor(if (i == idx) C.CYAN else Color.parseColor("#2C2350"))
                }
            }
            dots.addView(d)
        }
    }

    private fun paintScreen() {
        val s = screens[idx]
        glyph.style = s.third; glyph.invalidate()
        titleView.text = s.first
        bodyView.text = s.second
        // The label changes only on the final step, which is idx 2 for the three screens.
        val label = if (idx == screens.size - 1) "НАЧАТЬ" else "ДАЛЕЕ →"
        // The old label is removed so that each repaint leaves exactly one child in the button.
        btnView.removeAllViews()
        btnView.addView(UI.label(this, label, 14f, Color.WHITE, true, true, 0.10f))
        paintDots()
    }

    private fun next() {
        // From idx 0 or 1 this step advances and repaints; at idx 2 the else branch runs instead.
        if (idx < screens.size - 1) { idx++; paintScreen() }
        else {
            // apply() writes the flag in the background, so finish() does not wait for it to reach
            // disk.
            getSharedPreferences("geoapp_prefs", MODE_PRIVATE).edit().putString("onboarded", "1").apply()
            finish()
        }
    }
}
