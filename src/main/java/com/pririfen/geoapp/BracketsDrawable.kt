/*
 * Draws four L-shaped corner brackets just inside the drawable's bounds, as 2dp lines in one fixed
 * color. Every line shares one paint, so alpha and color filter set from outside apply to all four
 * corners alike.
 */
package com.pririfen.geoapp

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import kotlin.math.min

class BracketsDrawable(private val color: Int, private val frac: Float = 0.16f) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        val b: Rect = bounds
        // Empty or inverted bounds draw nothing.
        if (b.width() <= 0 || b.height() <= 0) return
        // System density converts dp to pixels without needing a context.
        val d = Resources.getSystem().displayMetrics.density
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f * d
        paint.color = color

        val l = b.left.toFloat(); val t = b.top.toFloat()
        val r = b.right.toFloat(); val bt = b.bottom.toFloat()
        // Arm length is frac of the shorter side, but never under 18dp. For example, a 300x200 box
        // at density 2 gives 200*0.16 = 32, which is raised to 36.
        val len = (min(b.width(), b.height()) * frac).coerceAtLeast(18f * d)

        // top-left
        canvas.drawLine(l, t, l + len, t, paint)
        canvas.drawLine(l, t, l, t + len, paint)
        // top-right
        canvas.drawLine(r - len, t, r, t, paint)
        canvas.drawLine(r, t, r, t + len, paint)
        // bottom-left
        canvas.drawLine(l, bt - len, l, bt, paint)
        canvas.drawLine(l, bt, l + len, bt, paint)
        // bottom-right
        canvas.drawLine(r, bt - len, r, bt, paint)
        canvas.drawLine(r - len, bt, r, bt, paint)
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = android.graphics.PixelFormat.TRANSLUCENT
}
