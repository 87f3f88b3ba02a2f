/*
 * Draws a continuously animated splash screen. The frame holds corner block rows, a glowing core,
 * a rotating and pulsing gradient ring, a pulsing diamond, three text lines and a sweeping load
 * bar. Every frame rebuilds its paints and shaders from the view size and the system clock, so the
 * animation phase follows the time since the view was made, not frame count. Each onDraw
 * schedules the next frame about 16 ms later. Any throwable from drawing sets a flag that stops
 * further drawing and rescheduling.
 */
package com.pririfen.geoapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.view.View
import kotlin.math.sin

/** Анимированная заставка с неоновыми блоками, пульсирующим кольцом и индикатором загрузки. */
class SplashView(context: Context) : View(context) {
    /**
     * Once set it is never cleared, so the view stays blank for the rest of its life.
     */
    private var broken = false
    private val start = System.currentTimeMillis()
    private fun dp(v: Float) = v * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (broken) return
        try { drawSplash(canvas) } catch (t: Throwable) { broken = true }
        // Schedules the next frame roughly 60 times a second; this is skipped once broken is true,
        // because onDraw returns earlier.
        postInvalidateDelayed(16)
    }

    private fun drawSplash(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // The logo centre sits 46 dp above the screen centre, which leaves room for the text lines
        // drawn below it.
        val cx = w / 2f; val cy = h / 2f - dp(46f)
        // Seconds since start: small enough for a Float to keep the milliseconds.
        val t = (System.currentTimeMillis() - start) / 1000f
        val p = Paint(Paint.ANTI_ALIAS_FLAG)

        // блоки по углам экрана
        val blocks = intArrayOf(C.CYAN, C.GOLD_BRIGHT, C.HOLO_PURPLE, C.CYAN)
        // Runs 0..11 across all corners. With three blocks per corner and four colors, corner n
        // starts at color 3n mod 4, so corner 1 uses indices 3, 0, 1.
        var bi = 0
        for (n in 0 until 4) {
            val baseX = if (n % 2 == 0) dp(26f) else w - dp(26f) - dp(30f)
            val baseY = if (n < 2) dp(26f) else h - dp(26f) - dp(10f)
            for (i in 0 until 3) {
                val alpha = if ((i + n) % 2 == 0) 200 else 90
                val bc = blocks[bi++ % 4]
                p.color = Color.argb(alpha, Color.red(bc), Color.green(bc), Color.blue(bc))
                val x = baseX + dp(i * 14f); val y = baseY
                canvas.drawRect(x, y, x + dp(6f), y + dp(6f), p)
            }
        }

        // мягкое неоновое ядро за логотипом
        p.shader = RadialGradient(cx, cy, dp(150f),
            intArrayOf(0x3300F0FF, 0x0000F0FF), floatArrayOf(0.4f, 1f), Shader.TileMode.CLAMP)
        canvas.drawCircle(cx, cy, dp(150f), p)
        p.shader = null

        // пульсирующее радужное кольцо
        val ring = dp(96f) * (sin(2.2f * t) * 0.025f + 1f)
        val ringShader = SweepGradient(cx, cy,
            intArrayOf(C.HOLO_BLUE, C.HOLO_PURPLE, C.HOLO_GOLD, C.HOLO_BLUE), null)
        val rp = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = ringShader; style = Paint.Style.STROKE; strokeWidth = dp(5f); strokeCap = Paint.Cap.ROUND
        }
        // Spinning at 42°/s moves the 60° gap of the 300° arc around the ring; save/restore keeps
        // the rotation off the later draws.
        canvas.save(); canvas.rotate(42f * t, cx, cy)
        canvas.drawArc(cx - ring, cy - ring, cx + ring, cy + ring, 0f, 300f, false, rp)
        canvas.restore()
        // внешний тонкий контур
        val op = Paint(rp).apply { alpha = 70; strokeWidth = dp(1.6f) }
        canvas.drawCircle(cx, cy, ring + dp(16f), op)

        // центральный ромб
        val ds = dp(15f) * (sin(2.6f * t) * 0.05f + 1f)
        val diamond = Path().apply {
            moveTo(cx, cy - ds); lineTo(cx + ds, cy); lineTo(cx, cy + ds); lineTo(cx - ds, cy); close()
        }
        val diamondPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = C.GOLD_BRIGHT; setShadowLayer(dp(14f), 0f, 0f, 0xD2FFD66E.toInt()) }
        canvas.drawPath(diamond, diamondPaint)

        // подписи
        val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = UI.orb; textSize = dp(11f); letterSpacing = 0.22f
            textAlign = Paint.Align.CENTER; color = C.NEON
        }
        canvas.drawText("NEURO VISIBILITY LAB", cx, cy + dp(158f), label)
        val title = Paint(label).apply {
            textSize = dp(30f); letterSpacing = 0.05f
            typeface = Typeface.create(UI.orb, Typeface.BOLD); color = Color.WHITE
            setShadowLayer(dp(10f), 0f, 0f, 0x7800F0FF)
        }
        canvas.drawText("GEO-АПГРЕЙД", cx, cy + dp(158f) + dp(44f), title)
        val sub = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = UI.exo; textSize = dp(13f); textAlign = Paint.Align.CENTER; color = C.PURPLE_SOFT }
        canvas.drawText("лаборатория AI-видимости", cx, cy + dp(158f) + dp(44f) + dp(30f), sub)

        // неоновый индикатор загрузки
        val pw = dp(150f); val px = cx - pw / 2f; val py = h - dp(96f)
        val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x469D7BFF; style = Paint.Style.STROKE; strokeWidth = dp(1.4f) }
        canvas.drawRoundRect(px, py, px + pw, py + dp(5f), dp(3f), dp(3f), track)
        val frac = (t * 0.6f) % 1f
        // segX moves from px − segW to px + pw, so the 63 dp segment slides fully in from the left
        // and fully out on the right every 1/0.6 ≈ 1.67 s.
        val segW = pw * 0.42f; val segX = (pw + segW) * frac + px - segW
        val segShader = LinearGradient(segX, 0f, segX + segW, 0f,
            intArrayOf(0x0000F0FF, 0xFF00F0FF.toInt(), 0xFFFFD66E.toInt(), 0x0000F0FF),
            floatArrayOf(0f, 0.5f, 0.5f, 1f), Shader.TileMode.CLAMP)
        val sp = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = segShader }
        canvas.drawRoundRect(px + dp(2f), py + dp(1.6f), px + pw - dp(2f), py + dp(3.4f), dp(2f), dp(2f), sp)
    }
}
