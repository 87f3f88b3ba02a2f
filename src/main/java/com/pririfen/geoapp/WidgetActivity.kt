/*
 * One interactive tool of the lab, built from its entry in assets/widgets.json by the intent extra
 * id. Three kinds: "echo" plays the tool's steps on the echo stage, one per sweep of the scan bar;
 * "choice" lists answers, and a tap marks the chosen one, shows its detail, badge and status and
 * plays the steps; "toggle" lists checks whose flags are counted in the status line and kept in
 * prefs under a key from a digest of the tool's id.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.security.MessageDigest
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import ru.pririfen.geoapp.R

class WidgetActivity : Activity() {

    /** The scan bar of the echo panel and the step it plays; scanning holds while a sweep runs. */
    class EchoStage(private val bar: View) {
        var scanning = false
        /**
         * This is the index of the step the next build shows. play hands this same IntRef to
         * EchoBuildStep, and buildEchoPaint advances it, so they share one counter.
         */
        val at = Ref.IntRef()
        /**
         * This is what a finished sweep runs. play sets it, and sweep passes it to the animation
         * listener.
         */
        var build: () -> Unit = {}

        fun sweep() {
            scanning = true
            // The bar slides from its place at the left to one parent width further right over 700
            // ms, staying on its row. Starting a new sweep replaces any animation already running
            // on the bar.
            bar.startAnimation(TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f).apply {
                duration = 700; setAnimationListener(EchoSweepAnimationListener(this@EchoStage, build))
            })
        }
    }

    /**
     * echoPanel sets this, and play depends on it, so echoPanel must run before any play.
     */
    lateinit var stage: EchoStage
    private lateinit var stepEl: TextView
    private lateinit var logT: TextView
    /**
     * This is set only for toggle tools, and onRowClick saves the flags under it.
     */
    private lateinit var stateKey: String

    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            val id = intent.getStringExtra("id")
            // An id that is not in widgets.json makes first throw, and the catch hands the error
            // to ServicesData.crash.
            val w = tools(this).first { it.getString("id") == id }
            val col = UI.page(this, w.getString("title"), w.getString("sub"), 3, true)
            val status = UI.label(this, "", 12f, C.GOLD_BRIGHT).apply { setPadding(0, dp(12), 0, 0) }
            when (w.getString("kind")) {
                "choice" -> {
                    // Every row's listener gets this same list, so by the time of a tap it holds
                    // all the rows, not only those added before that row.
                    val rows = ArrayList<LinearLayout>()
                    val badge = UI.label(this, "", 12f, C.HOLO_GOLD, bold = true, orbitron = true, spacing = 0.1f)
                    val list = w.getJSONArray("rows")
                    for (i in 0 until list.length()) {
                        val o = list.getJSONObject(i)
                        val row = row(col)
                        val title = UI.label(this, o.getString("title"), 14f, Color.WHITE, bold = true)
                        val sub = UI.label(this, o.getString("sub"), 12f, C.TEXT).apply { setPadding(0, dp(4), 0, 0) }
                        row.addView(title); row.addView(sub); rows.add(row)
                        row.setOnClickListener(WidgetActionClickListener(rows, o.getString("key"), title, sub, o, row,
                            this, badge, w.getJSONObject("detail"), status, w.getJSONArray("steps")))
                    }
                    col.addView(badge.apply { setPadding(0, dp(14), 0, 0) })
                    col.addView(status)
                    // The echo panel is added after the rows, before any tap can call play.
                    echoPanel(col)
                }
                "toggle" -> {
                    val list = w.getJSONArray("rows")
                    // The key is w_ plus the MD5 digest of the id, each byte joined through
                    // StateKeyHexByte, so each tool keeps its own flags.
                    stateKey = "w_" + MessageDigest.getInstance("MD5").digest(id!!.toByteArray())
                        .joinToString("", transform = StateKeyHexByte)
                    val saved = prefs().getString(stateKey, "")!!
                    // Flag i is on only when the saved string has '1' at position i. A shorter or
                    // empty string leaves the rest off: «10» with three rows gives on, off, off.
                    val flags = BooleanArray(list.length()) { saved.getOrNull(it) == '1' }
                    for (i in 0 until list.length()) {
                        val row = row(col).apply { orientation = LinearLayout.HORIZONTAL }
                        val title = UI.label(this, list.getString(i), 13f, Color.WHITE)
                        val value = UI.label(this, "", 12f, C.CYAN, bold = true)
                        row.addView(title, LinearLayout.LayoutParams(0, -2, 1f)); row.addView(value)
                        row.setOnClickListener(WidgetRowClickListener(flags, i, title, value, row, this, status))
                        // Each row is drawn once here, so the rows and the count show the saved
                        // flags before any tap.
                        show(flags, i, title, value, status)
                    }
                    col.addView(status)
                }
                else -> { echoPanel(col); play(w.getJSONArray("steps")) }
            }
            UI.stagger(col)
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    /**
     * This prefs file is separate from geoapp_prefs.
     */
    private fun prefs() = getSharedPreferences("geoapp_widgets", MODE_PRIVATE)

    /**
     * Each row is added to col as it is made, so rows appear in build order.
     */
    private fun row(col: LinearLayout) = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = UI.panel(C.PANEL, C.NEON, 1, dp(14))
        setPadding(dp(16), dp(12), dp(14), dp(12))
        UI.ripple(this, Color.argb(48, 0, 240, 255))
        col.addView(this, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(10) })
    }

    /** The echo panel: a track with the scan bar, the current step and the log under it. */
    private fun echoPanel(col: LinearLayout) {
        val panel = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = UI.panel(C.PANEL_SOFT, C.CYAN, 1, dp(16))
            setPadding(dp(16), dp(14), dp(16), dp(14))
        }
        // The track is 3dp high; the 28dp bar fills its height and starts at the left.
        val track = FrameLayout(this).apply { setBackgroundColor(0x2200F0FF) }
        val bar = View(this).apply { setBackgroundColor(C.CYAN) }
        track.addView(bar, FrameLayout.LayoutParams(dp(28), -1))
        panel.addView(track, LinearLayout.LayoutParams(-1, dp(3)))
        stepEl = UI.label(this, "", 15f, C.CYAN, bold = true).apply { setPadding(0, dp(12), 0, 0) }
        logT = UI.label(this, "", 11f, C.TEXT_DIM).apply { typeface = Typeface.MONOSPACE; setPadding(0, dp(8), 0, 0) }
        panel.addView(stepEl); panel.addView(logT)
        col.addView(panel, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(14) })
        stage = EchoStage(bar)
    }

    /** Plays steps from the first on the stage, dropping any run still going. */
    private fun play(steps: JSONArray) {
        // The log and the counter are reset first, so a new run starts at step 1 with an empty
        // log.
        logT.text = ""
        stage.at.element = 0
        stage.build = EchoBuildStep(stage.at, steps, stepEl, logT, stage)
        stage.sweep()
    }

    companion object {
        fun tools(ctx: Context): List<JSONObject> {
            // widgets.json is read from assets on each call; a malformed file throws to the
            // caller.
            val a = JSONArray(ctx.assets.open("widgets.json").bufferedReader().use { it.readText() })
            return (0 until a.length()).map { a.getJSONObject(it) }
        }

        /** Shows step i with its log line, then sweeps to the next step while any remain. */
        fun buildEchoPaint(steps: JSONArray, stepEl: TextView, logT: TextView, stage: EchoStage, i: Int) {
            val s = steps.getJSONObject(i)
            stepEl.text = s.getString("text")
            // With three steps, i = 0 appends «[1/3] …» and sweeps toward i = 1. At i = 2 no sweep
            // starts, so the run ends.
            logT.append("[${i + 1}/${steps.length()}] ${s.getString("log")}\n")
            if (i + 1 < steps.length()) { stage.at.element = i + 1; stage.sweep() }
        }

        fun onActionClick(list: ArrayList<*>, key: String, titleView: TextView, subtitleView: TextView,
                          payload: JSONObject, row: LinearLayout, activity: WidgetActivity, badgeView: TextView,
                          detail: JSONObject, statusView: TextView, steps: JSONArray, v: View) {
            UI.sfx(activity, "click")
            // All rows go back to the plain panel, then only the tapped row gets the gold one.
            for (r in list) (r as View).background = UI.panel(C.PANEL, C.NEON, 1, UI.dp(activity, 14))
            row.background = UI.panel(C.PANEL_SOFT, C.GOLD, 1, UI.dp(activity, 14))
            // The sub line shows the tool's detail entry for this row's key, so it changes once
            // the row is tapped. The badge and status come from the row's own object.
            subtitleView.text = detail.getString(key)
            badgeView.text = payload.getString("badge")
            statusView.text = payload.getString("status")
            // Each tap restarts the steps from the first.
            activity.play(steps)
        }

        fun onRowClick(flags: BooleanArray, index: Int, titleView: TextView, valueView: TextView,
                       row: LinearLayout, activity: WidgetActivity, statusView: TextView, v: View) {
            UI.sfx(activity, "click")
            // The tapped flag flips, the row and count redraw, and then all flags are saved as one
            // string: on, off, on is stored as «101».
            flags[index] = !flags[index]
            show(flags, index, titleView, valueView, statusView)
            activity.prefs().edit().putString(activity.stateKey, flags.joinToString("") { if (it) "1" else "0" }).apply()
        }

        private fun show(flags: BooleanArray, index: Int, titleView: TextView, valueView: TextView, statusView: TextView) {
            titleView.setTextColor(if (flags[index]) Color.WHITE else C.TEXT)
            valueView.text = if (flags[index]) "✓ ЕСТЬ" else "○ НЕТ"
            // The count covers the flags of all rows, giving for example «Готово: 2 из 3».
            statusView.text = "Готово: ${flags.count { it }} из ${flags.size}"
        }
    }
}
