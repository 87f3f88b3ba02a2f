/*
 * Builds the shared look of every screen in code, from dp-to-pixel sizing and fonts through
 * layered panel backgrounds, glowing labels, dividers and ripple, pulse and staggered entry
 * animations to click sounds and the five-tab bottom bar. The object holds process-wide state that
 * several helpers share. label reads the two Typeface fields that initFonts fills once. sfx builds
 * the SoundPool and its id map on first use, and navBar's tab taps then reuse them.
 */
package com.pririfen.geoapp

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.media.AudioAttributes
import android.media.SoundPool
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

// Хелперы UI для всех экранов: шрифты, панели, подписи, навбар, звук, анимации.
object UI {
    var exo: Typeface? = null
    var orb: Typeface? = null

    /**
     * Loads both fonts only while exo is still null, so later calls do nothing; orb is set in the
     * same step, so the two are always filled together.
     */
    fun initFonts(ctx: Context) {
        if (exo == null) { exo = Typeface.createFromAsset(ctx.assets, "fonts/Exo2.ttf"); orb = Typeface.createFromAsset(ctx.assets, "fonts/Orbitron.ttf") }
    }

    /**
     * Converts dp to pixels with the activity's density, truncating toward zero: 5 dp at density
     * 2.75 gives 13.75, then 13. Small values can drop to 0, which is why callers add
     * coerceAtLeast.
     */
    fun dp(a: Activity, v: Int): Int = (v * a.resources.displayMetrics.density).toInt()
    fun dpV(ctx: Context, v: Int): Int = (v * ctx.resources.displayMetrics.density).toInt()

    /**
     * Stacks a translucent halo, a diagonal gradient border, the fill and a BracketsDrawable, in
     * that order. The last two are inset by ins on every side, so the gradient shows only as a
     * ring ins pixels wide around the fill.
     */
    fun panel(color: Int, stroke: Int, strokeW: Int, radius: Int): Drawable {
        // ins is 3 dp from the system density, never below 2 px: at density 2.0 it is 6, and with
        // radius 20 the fill's corner radius becomes 14, floored at 4.
        val ins = (3 * Resources.getSystem().displayMetrics.density).toInt().coerceAtLeast(2)
        // Only C.GOLD or C.GOLD_BRIGHT selects the warm palette; any other stroke falls to the
        // blue one.
        val gold = stroke == C.GOLD || stroke == C.GOLD_BRIGHT
        val holo = if (gold) intArrayOf(C.HOLO_GOLD, 0xFFFF9E3D.toInt(), C.HOLO_GOLD)
                   else intArrayOf(C.HOLO_BLUE, C.HOLO_PURPLE, C.HOLO_GOLD, C.HOLO_BLUE)
        val halo = GradientDrawable().apply { cornerRadius = radius.toFloat(); setColor(if (gold) 0x33FFD66E else 0x3300E5FF) }
        val border = GradientDrawable(GradientDrawable.Orientation.TL_BR, holo).apply { cornerRadius = radius.toFloat() }
        val fill = GradientDrawable().apply { setColor(color); cornerRadius = (radius - ins).coerceAtLeast(4).toFloat() }
        val corners = BracketsDrawable(if (gold) C.HOLO_GOLD else C.HOLO_BLUE, 0.16f)
        return LayerDrawable(arrayOf<Drawable>(halo, border, fill, corners)).also {
            // Indices 2 and 3 are the fill and the top layer in the array above, so reordering the
            // array would inset the wrong layers.
            it.setLayerInset(2, ins, ins, ins, ins); it.setLayerInset(3, ins, ins, ins, ins)
        }
    }

    fun label(ctx: Context, text: String, sizeSp: Float, color: Int, bold: Boolean = false,
              orbitron: Boolean = false, spacing: Float = 0f): TextView = TextView(ctx).apply {
        this.text = text; textSize = sizeSp; setTextColor(color)
        // If initFonts has not run, the field is null and Typeface.create falls back to the
        // default family with the chosen weight.
        typeface = Typeface.create(if (orbitron) orb else exo, if (bold) Typeface.BOLD else Typeface.NORMAL)
        // Слишком широкий трекинг заменяется умеренным.
        val ls = if (spacing > 0.15f) 0.08f else spacing
        // Values up to 0.15 pass unchanged, so the navbar's 0.10 stays while 0.2 becomes 0.08;
        // zero keeps the view's default spacing.
        if (ls != 0f) letterSpacing = ls
        // Perceived brightness with the standard 0.299/0.587/0.114 weights, scaled to 0..1: pure
        // white gives 1.0, pure blue only 0.114.
        val luma = (Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f) / 255f
        // Only colors brighter than 0.5 get a soft glow in their own hue, fainter (0x33) for white
        // and C.TEXT, stronger (0x55) otherwise; dark text gets none.
        if (luma > 0.5f) setShadowLayer(4.5f, 0f, 0f,
            Color.argb(if (color == Color.WHITE || color == C.TEXT) 0x33 else 0x55, Color.red(color), Color.green(color), Color.blue(color)))
    }

    fun glowLine(ctx: Context) = View(ctx).apply {
        background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(0x0000E5FF, 0xCC00E5FF.toInt(), 0xFFFFD66E.toInt(), 0x6600E5FF, 0x0000E5FF))
        // At least 2 px tall so the line stays visible when 2 dp rounds low.
        minimumHeight = dpV(ctx, 2).coerceAtLeast(2)
    }

    fun ripple(v: View, color: Int) {
        // A ripple with no content and no mask, set as foreground so the view's background is
        // kept; any exception leaves the view unchanged.
        try { v.foreground = RippleDrawable(ColorStateList.valueOf(color), null, null) } catch (e: Throwable) {}
    }

    fun pulse(v: View) {
        try {
            // Alpha swings between 0.94 and 1, taking 1.9 s each way, reversing while the view is
            // attached to a window: leaving it (its screen closing) cancels the animator.
            val anim = ValueAnimator.ofFloat(0.94f, 1f)
            anim.duration = 1900; anim.repeatCount = ValueAnimator.INFINITE; anim.repeatMode = ValueAnimator.REVERSE
            anim.addUpdateListener { v.alpha = it.animatedValue as Float }
            v.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(x: View) = anim.start()
                override fun onViewDetachedFromWindow(x: View) = anim.cancel()
            })
            if (v.isAttachedToWindow) anim.start()
        } catch (e: Throwable) {}
    }

    fun stagger(box: ViewGroup) {
        try {
            var i = 0
            // i counts only children that are not GONE, so delays stay evenly spaced: the third
            // shown child starts after 120 ms even if a gone child sits before it.
            for (k in 0 until box.childCount) {
                val c = box.getChildAt(k)
                if (c.visibility == View.GONE) continue
                val dp = box.resources.displayMetrics.density
                // Each shown child starts transparent and 22 dp lower, then fades and slides into
                // place over 420 ms.
                c.alpha = 0f; c.translationY = 22f * dp
                c.animate().alpha(1f).translationY(0f).setDuration(420L).setStartDelay(i * 60L)
                    .setInterpolator(DecelerateInterpolator(1.4f)).start()
                i++
            }
        } catch (e: Throwable) {}
    }

    private var sfxPool: SoundPool? = null
    private val sfxIds = HashMap<String, Int>()
    /**
     * Plays a named sound once at 40% volume on both channels. The first call builds a pool of at
     * most two streams and loads both assets through the calling activity, and its sound plays when
     * loaded; later calls from any activity reuse the pool.
     */
    fun sfx(act: Activity, kind: String) {
        try {
            if (sfxPool == null) {
                sfxPool = SoundPool.Builder().setMaxStreams(2)
                    .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build()
                // Samples load in the background, so the first call's sound plays once it has loaded.
                sfxPool!!.setOnLoadCompleteListener { p, id, status -> if (status == 0 && id == sfxIds[kind]) p.play(id, 0.4f, 0.4f, 1, 0, 1f) }
                sfxIds["click"] = act.assets.openFd("sfx_click.wav").use { sfxPool!!.load(it, 1) }
                sfxIds["nav"] = act.assets.openFd("sfx_nav.wav").use { sfxPool!!.load(it, 1) }
                return
            }
            // A kind other than "click" or "nav" has no id and returns without sound.
            val id = sfxIds[kind] ?: return
            sfxPool!!.play(id, 0.4f, 0.4f, 1, 0, 1f)
        } catch (e: Throwable) {}
    }

    // Нижний навбар: иконка (TabIcon) + подпись; при [activeTapFinishes]
    // тап по активной вкладке закрывает экран.
    fun navBar(act: Activity, active: Int, activeTapFinishes: Boolean = false): View {
        // List order fixes the index used for active, for TabIcon and for the target switch below;
        // an active outside 0..4 highlights no tab.
        val items = listOf("КАБИНЕТ", "УСЛУГИ", "ПРОВЕРКА", "ЗНАНИЯ", "ЕЩЁ")
        val dim = Color.parseColor("#6E6A8C")
        val bar = LinearLayout(act).apply {
            orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply { setColor(Color.parseColor("#100B20")) }
            setPadding(dpV(act, 2), dpV(act, 5), dpV(act, 2), dpV(act, 7))
        }
        val line = View(act).apply {
            background = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(0x0000F0FF, 0x5000F0FF, 0x0000F0FF))
            minimumHeight = dpV(act, 1).coerceAtLeast(1)
        }
        // A vertical wrapper puts a gradient divider of at least 1 px above the bar, which is 60
        // dp and never under 60 px.
        return LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            addView(line, LinearLayout.LayoutParams(-1, dpV(act, 1).coerceAtLeast(1)))
            addView(bar, LinearLayout.LayoutParams(-1, dpV(act, 60).coerceAtLeast(60)))
            items.forEachIndexed { i, t ->
                val on = i == active
                // Each tab has width 0 and weight 1, so the five tabs share the bar width equally.
                bar.addView(LinearLayout(act).apply {
                    orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL
                    addView(TabIcon(act, i, if (on) C.CYAN else dim),
                        LinearLayout.LayoutParams(dpV(act, 24), dpV(act, 24)))
                    addView(label(act, t, 9f, if (on) C.CYAN else dim, on, true, 0.10f).apply {
                        gravity = Gravity.CENTER
                    }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = dpV(act, 4) })
                    setOnClickListener {
                        try {
                            // The nav sound plays on every tap, including taps on the active tab.
                            sfx(act, "nav")
                            // Tapping the active tab never starts a screen; it only finishes the
                            // current one when activeTapFinishes is true.
                            if (i == active) { if (activeTapFinishes) act.finish(); return@setOnClickListener }
                            val c = when (i) {
                                // The first tab opens CabinetActivity when already on
                                // MainActivity, and MainActivity from any other screen.
                                0 -> if (act is MainActivity) CabinetActivity::class.java else MainActivity::class.java
                                1 -> ServicesActivity::class.java
                                2 -> TechCheckActivity::class.java
                                3 -> KnowledgeActivity::class.java
                                else -> SettingsActivity::class.java
                            }
                            // The new screen opens on top without finishing the current one; any
                            // failure in the handler is ignored.
                            act.startActivity(Intent(act, c))
                        } catch (e: Throwable) {}
                    }
                }, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }
    }

    /**
     * Lays out a screen as BlogActivity does: the gradient frame with a scrolling column (back
     * label when back, the lab's eyebrow, title, subtitle, glow line) over navBar, and sets it as
     * the content. Returns the column, to which the screen adds its own views.
     */
    fun page(act: Activity, title: String, sub: String, active: Int, activeTapFinishes: Boolean = false,
             back: Boolean = true): LinearLayout {
        val root = FrameLayout(act).apply {
            background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(C.BG, Color.parseColor("#170E32")))
            layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        }
        val col = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpV(act, 20), dpV(act, 22), dpV(act, 20), dpV(act, 28))
        }
        root.addView(ScrollView(act).apply { isVerticalScrollBarEnabled = false
            addView(col, FrameLayout.LayoutParams(-1, -2)) }, FrameLayout.LayoutParams(-1, -1))
        if (back) col.addView(label(act, "← НАЗАД", 12f, C.PURPLE_SOFT, orbitron = true, spacing = 0.12f)
            .apply { setOnClickListener { act.finish() } })
        col.addView(label(act, "NEURO VISIBILITY LAB", 10f, C.NEON, orbitron = true, spacing = 0.26f)
            .apply { setPadding(0, dpV(act, 14), 0, 0) })
        col.addView(label(act, title, 24f, Color.WHITE, bold = true, orbitron = true, spacing = 0.04f)
            .apply { setPadding(0, dpV(act, 5), 0, 0) })
        col.addView(label(act, sub, 13f, C.TEXT).apply { setPadding(0, dpV(act, 8), 0, 0) })
        col.addView(glowLine(act), LinearLayout.LayoutParams(-1, 2).apply { topMargin = dpV(act, 10) })
        act.setContentView(LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            addView(root); addView(navBar(act, active, activeTapFinishes))
        })
        return col
    }

    /** Appends a card in KnowledgeActivity's style to col: name, a line under it, onClick on tap. */
    fun card(act: Activity, col: LinearLayout, name: String, sub: String, accent: Int, onClick: () -> Unit): LinearLayout {
        val card = LinearLayout(act).apply {
            orientation = LinearLayout.VERTICAL
            background = panel(C.PANEL, accent, 1, dpV(act, 16))
            setPadding(dpV(act, 16), dpV(act, 14), dpV(act, 14), dpV(act, 14))
            addView(label(act, name, 14.5f, Color.WHITE, true, true, 0.05f))
            addView(label(act, sub, 11.5f, C.TEXT).apply { setPadding(0, dpV(act, 5), 0, 0) })
            setOnClickListener { onClick() }
        }
        ripple(card, Color.argb(48, 0, 240, 255))
        col.addView(card, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dpV(act, 12) })
        return card
    }
}
