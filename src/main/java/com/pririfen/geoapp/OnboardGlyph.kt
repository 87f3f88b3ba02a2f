/*
 * Draws one of three procedural glyphs, picked by style, inside a view. Every size is a fraction
 * of the view width, and the height only sets the vertical centre, so a square view keeps the
 * proportions. A faint radial glow goes down first and the chosen shape follows, all drawn with
 * one Paint whose colour, alpha, style, stroke and shadow are reset between strokes. Any throwable
 * is caught, so a failed draw leaves the glyph partly or wholly blank and the frame still
 * completes.
 */
package com.pririfen.geoapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.view.View

/**
 * Small procedural onboarding glyphs drawn with Canvas.
 *   0 = two rings around a glowing core.
 *   1 = rounded box with a checkmark.
 *   other = shield shape with a small dot in the centre.
 */
class OnboardGlyph(context: Context, var style: Int) : View(context) {

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val s = width.toFloat()
        val h = height.toFloat()
        val cx = s / 2f
        val cy = h / 2f
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        try {
            // The inner colour holds out to 35% of the radius and then fades to a transparent
            // version of the same hue at the edge.
            p.shader = RadialGradient(
                cx, cy, s * 0.46f,
                intArrayOf(0x3300F0FF, 0x0000F0FF),
                floatArrayOf(0.35f, 1f), Shader.TileMode.CLAMP
            )
            canvas.drawCircle(cx, cy, s * 0.46f, p)
            // The shader is dropped so the shapes below use plain colours.
            p.shader = null

            when (style) {
                0 -> {
                    // Two rings around a glowing core.
                    p.style = Paint.Style.STROKE
                    p.strokeWidth = s * 0.045f
                    p.color = C.CYAN
                    canvas.drawCircle(cx, cy, s * 0.30f, p)
                    p.strokeWidth = s * 0.02f
                    // Alpha is set after the colour because assigning color replaces alpha; the
                    // later reset to 255 keeps the core opaque.
                    p.alpha = 110
                    canvas.drawCircle(cx, cy, s * 0.375f, p)
                    p.alpha = 255
                    p.style = Paint.Style.FILL
                    p.color = C.GOLD_BRIGHT
                    p.setShadowLayer(s * 0.06f, 0f, 0f, 0xCC00F0FF.toInt())
                    canvas.drawCircle(cx, cy, s * 0.075f, p)
                    p.clearShadowLayer()
                }
                1 -> {
                    // Rounded box with a checkmark.
                    p.style = Paint.Style.STROKE
                    p.strokeWidth = s * 0.045f
                    p.color = C.CYAN
                    // bw and bh are half-sizes: with s at 200 the box spans 120 by 93.6 around the
                    // centre, with a corner radius of 16.
                    val bw = s * 0.30f
                    val bh = bw * 0.78f
                    val bx = cx - bw
                    val by = cy - bh
                    val rr = s * 0.08f
                    canvas.drawRoundRect(bx, by, cx + bw, cy + bh, rr, rr, p)
                    p.strokeWidth = s * 0.035f
                    p.color = C.SUCCESS
                    // In the same example, with the centre at 100,100, the check runs from
                    // 74.8,100 down to 95.2,120.4 and then up to 127.6,80.8.
                    val m1x = cx - bw * 0.42f
                    val m1y = cy
                    val m2x = cx - bw * 0.08f
                    val m2y = cy + bw * 0.34f
                    val m3x = cx + bw * 0.46f
                    val m3y = cy - bw * 0.32f
                    canvas.drawLine(m1x, m1y, m2x, m2y, p)
                    canvas.drawLine(m2x, m2y, m3x, m3y, p)
                }
                else -> {
                    // Four-point shield outline with a dot in the centre.
                    p.style = Paint.Style.FILL
                    p.color = C.GOLD_BRIGHT
                    p.setShadowLayer(s * 0.07f, 0f, 0f, 0xCCFFD66E.toInt())
                    // With s at 200 the kite is filled, with its top at 100,40, its sides at
                    // 82,112 and 118,112 and its bottom at 100,133, so it reaches far higher above
                    // the centre than below it.
                    val sw = s * 0.30f
                    val sh = sw
                    val top = cy - sh
                    val leftX = cx - sw * 0.30f
                    val leftY = cy + sh * 0.20f
                    val bottomX = cx
                    val bottomY = cy + sh * 0.55f
                    val rightX = cx + sw * 0.30f
                    val rightY = cy + sh * 0.20f
                    val shield = Path().apply {
                        moveTo(cx, top)
                        lineTo(leftX, leftY)
                        lineTo(bottomX, bottomY)
                        lineTo(rightX, rightY)
                        close()
                    }
                    canvas.drawPath(shield, p)
                    // The shadow is cleared before the dot so only the shield glows; the dot gets
                    // alpha 200 after its colour is set.
                    p.clearShadowLayer()
                    p.color = C.CYAN
                    p.alpha = 200
                    canvas.drawCircle(cx, cy, s * 0.05f, p)
                }
            }
        } catch (t: Throwable) { /* never throw from a decorative asset */ }
    }
}
