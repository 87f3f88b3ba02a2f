/*
 * Draws one of five glyphs, chosen by kind, in a single tint color; any other kind draws nothing.
 * All coordinates are fractions of s, the shorter view side, so the glyph is a square anchored at
 * the top-left of the view.
 */
package com.pririfen.geoapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

/** Рисует иконку нижней панели по её виду (0..4) заданным цветом. */
class TabIcon(context: Context, val kind: Int, val tint: Int) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        val s = minOf(width, height).toFloat()
        // The style is reset on every draw because kinds 1 and 4 switch the shared paint to FILL.
        paint.style = Paint.Style.STROKE
        // The stroke width is 8.5% of s; for a 24 px icon that is 2.04 px.
        paint.strokeWidth = s * 0.085f
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.color = tint
        when (kind) {
            0 -> { // фигура человека
                c.drawCircle(s * 0.5f, s * 0.30f, s * 0.15f, paint)
                val p = Path()
                // An open quadratic curve forms the shoulders. Its peak lies at 0.65 s, which
                // leaves a 0.2 s gap below the head, whose bottom is at 0.45 s.
                p.moveTo(s * 0.17f, s * 0.83f); p.quadTo(s * 0.5f, s * 0.47f, s * 0.83f, s * 0.83f)
                c.drawPath(p, paint)
            }
            1 -> { // сетка из четырёх скруглённых квадратов
                paint.style = Paint.Style.FILL
                val cw = s * 0.30f; val g = s * 0.08f
                // x0 = 0.5 s − 0.30 s − 0.04 s = 0.16 s, so the 2×2 grid spans 0.16 s to 0.84 s
                // and is centred; y0 equals x0 because the area is square.
                val x0 = s * 0.5f - cw - g / 2f; val y0 = x0
                val r = s * 0.07f
                val rect = RectF()
                rect.set(x0, y0, x0 + cw, y0 + cw); c.drawRoundRect(rect, r, r, paint)
                rect.set(x0 + cw + g, y0, x0 + cw * 2 + g, y0 + cw); c.drawRoundRect(rect, r, r, paint)
                rect.set(x0, y0 + cw + g, x0 + cw, y0 + cw * 2 + g); c.drawRoundRect(rect, r, r, paint)
                rect.set(x0 + cw + g, y0 + cw + g, x0 + cw * 2 + g, y0 + cw * 2 + g); c.drawRoundRect(rect, r, r, paint)
            }
            2 -> { // щит с галочкой
                val p = Path()
                // The outline has its apex at 0.11 s and straight sides down to 0.51 s, then two
                // curves that meet at the tip at 0.91 s.
                p.moveTo(s * 0.5f, s * 0.11f); p.lineTo(s * 0.83f, s * 0.25f); p.lineTo(s * 0.83f, s * 0.51f)
                p.quadTo(s * 0.83f, s * 0.78f, s * 0.5f, s * 0.91f); p.quadTo(s * 0.17f, s * 0.78f, s * 0.17f, s * 0.51f)
                p.lineTo(s * 0.17f, s * 0.25f); p.close()
                c.drawPath(p, paint)
                val t = Path(); t.moveTo(s * 0.35f, s * 0.5f); t.lineTo(s * 0.45f, s * 0.62f); t.lineTo(s * 0.66f, s * 0.38f)
                c.drawPath(t, paint)
            }
            3 -> { // раскрытая книга с корешком
                val p = Path()
                // The outline starts and ends at the spine top and curves over both page tops and
                // both page bottoms; the spine itself is a separate line.
                p.moveTo(s * 0.5f, s * 0.20f)
                p.quadTo(s * 0.26f, s * 0.10f, s * 0.16f, s * 0.20f)
                p.lineTo(s * 0.16f, s * 0.78f)
                p.quadTo(s * 0.26f, s * 0.68f, s * 0.5f, s * 0.78f)
                p.quadTo(s * 0.74f, s * 0.68f, s * 0.84f, s * 0.78f)
                p.lineTo(s * 0.84f, s * 0.20f)
                p.quadTo(s * 0.74f, s * 0.10f, s * 0.5f, s * 0.20f)
                p.close()
                c.drawPath(p, paint)
                c.drawLine(s * 0.5f, s * 0.20f, s * 0.5f, s * 0.78f, paint)
            }
            4 -> { // три точки
                paint.style = Paint.Style.FILL
                val r = s * 0.07f
                c.drawCircle(s * 0.2f, s * 0.5f, r, paint)
                c.drawCircle(s * 0.5f, s * 0.5f, r, paint)
                c.drawCircle(s * 0.8f, s * 0.5f, r, paint)
            }
        }
    }
}
