/*
 * The metrics calculator (КАЛЬКУЛЯТОР): a card per metric of assets/metrics.json with its name,
 * formula line and two number fields labelled a and b. The result, the first number over the
 * second in percent, updates as they are typed; an empty field or a zero second number shows a
 * hint instead. The companion's field is the input the knowledge screens share.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import org.json.JSONArray
import ru.pririfen.geoapp.R

/**
 * Each metric card has its own two fields, result label and compute closure, so typing in one card
 * never changes another card.
 */
class CalculatorActivity : Activity() {
    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            val col = UI.page(this, "КАЛЬКУЛЯТОР", "Метрики AI-видимости по формулам лаборатории · офлайн.", 3, true)
            // The asset is read on the main thread. A missing file, or a metric without name,
            // formula, a or b, throws and ends in ServicesData.crash.
            val metrics = JSONArray(assets.open("metrics.json").bufferedReader().use { it.readText() })
            for (i in 0 until metrics.length()) {
                val m = metrics.getJSONObject(i)
                val card = LinearLayout(this).apply {
                    orientation = LinearLayout.VERTICAL
                    background = UI.panel(C.PANEL, C.NEON, 1, dp(16))
                    setPadding(dp(16), dp(14), dp(14), dp(14))
                }
                card.addView(UI.label(this, m.getString("name"), 14.5f, Color.WHITE, true, true, 0.05f))
                card.addView(UI.label(this, m.getString("formula"), 11.5f, C.CYAN).apply { setPadding(0, dp(5), 0, 0) })
                val result = UI.label(this, HINT, 12f, C.TEXT_DIM).apply { setPadding(0, dp(10), 0, 0) }
                // These are declared before compute and assigned after it, because each field's
                // callback calls compute and compute reads both fields. Both are set before any
                // edit can fire.
                lateinit var a: EditText
                lateinit var b: EditText
                fun compute() {
                    val x = a.text.toString().toDoubleOrNull()
                    val y = b.text.toString().toDoubleOrNull()
                    // Both texts must parse and the second must be non-zero. Otherwise the hint
                    // comes back, so clearing a field removes an earlier result.
                    val ok = x != null && y != null && y != 0.0
                    // For example, a = 30 and b = 120 give 30 / 120 × 100 = 25, shown as
                    // Результат: 25.0 %. The doubled percent sign prints as one.
                    result.text = if (ok) "Результат: %.1f %%".format(x / y * 100) else HINT
                    result.setTextColor(if (ok) C.GOLD_BRIGHT else C.TEXT_DIM)
                }
                // The metric's a and b strings become the hints of the two fields.
                a = field(this, m.getString("a"), true) { compute() }
                b = field(this, m.getString("b"), true) { compute() }
                val row = LinearLayout(this).apply { setPadding(0, dp(10), 0, 0) }
                row.addView(a, LinearLayout.LayoutParams(0, -2, 1f))
                row.addView(b, LinearLayout.LayoutParams(0, -2, 1f).apply { leftMargin = dp(10) })
                card.addView(row)
                card.addView(result)
                col.addView(card, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) })
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    companion object {
        /**
         * This hint shows before any input and again whenever compute rejects the numbers.
         */
        const val HINT = "Введите оба числа; второе — не ноль."

        /** An input in the panel style, numeric when number, that calls onChange after each edit. */
        fun field(act: Activity, hint: String, number: Boolean, onChange: () -> Unit) = EditText(act).apply {
            this.hint = hint; textSize = 14f; typeface = UI.exo
            setTextColor(Color.WHITE); setHintTextColor(C.TEXT_DIM)
            // No signed flag is given, so only the decimal flag widens the plain number keyboard.
            inputType = if (number) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL else InputType.TYPE_CLASS_TEXT
            background = UI.panel(C.PANEL_SOFT, C.NEON, 1, UI.dp(act, 12))
            setPadding(UI.dp(act, 14), UI.dp(act, 10), UI.dp(act, 14), UI.dp(act, 10))
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = onChange()
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }
}
