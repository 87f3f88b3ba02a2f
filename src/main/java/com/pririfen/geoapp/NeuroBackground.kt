/*
 * Animates a drifting node graph on a timer that its own redraws drive. onSizeChanged builds the
 * nodes and the nearest-neighbour links once, from the first non-zero size, and posts the first
 * redraw. Each drawNeuro call then moves the nodes, may spawn a pulse, and draws the links, the
 * sweep band, the pulses and the nodes before posting the next redraw 50 ms later. When a pulse
 * finishes, it writes an expiry time into the flash map, and the node pass reads that map to
 * enlarge and recolour the target. Any throwable during drawing sets broken, and after that no
 * further redraw is posted.
 */
package com.pririfen.geoapp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * Animated backdrop of drifting nodes, each linked to its nearest neighbours.
 * Pulses travel along the links and make the target node flash when they
 * arrive, and a faint band sweeps down the screen. Positions come from a
 * seeded random source.
 *
 * Uses a software layer so the shadow layers render. Once drawing fails, the
 * view stops animating.
 */
class NeuroBackground(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private class Node { var x = 0f; var y = 0f; var vx = 0f; var vy = 0f; var r = 2f; var phase = 0f }
    private class Pulse(val from: Int, val to: Int, val gold: Boolean, val cyan: Boolean) { var progress = 0f }

    /**
     * The fixed seed gives every new instance the same sequence, so equal sizes yield the same
     * layout; later draws consume the same sequence for spawn timing and pulse choice.
     */
    private val rnd = Random(20261031)
    private val nodes = ArrayList<Node>()
    /**
     * Each entry holds two node indices, lower first, and pulses always travel from the first to
     * the second.
     */
    private val edges = ArrayList<IntArray>()
    /**
     * Keys are "low-high" index strings, so a link found from both of its ends is stored only
     * once.
     */
    private val edgeKeys = HashSet<String>()
    private val pulses = ArrayList<Pulse>()
    /**
     * Maps a node index to the time in ms until which that node is drawn hot.
     */
    private val flash = HashMap<Int, Long>()
    private var w = 0f
    private var h = 0f

    private val pEdge = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pNode = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Because this starts at zero, the first frame spawns a pulse at once.
     */
    private var lastSpawn = 0L
    private var broken = false

    init { setLayerType(LAYER_TYPE_SOFTWARE, null) }

    override fun onSizeChanged(nw: Int, nh: Int, ow: Int, oh: Int) {
        super.onSizeChanged(nw, nh, ow, oh)
        // Only the first non-zero size builds the graph; later size changes return here, so w and
        // h keep that first size.
        if (nw <= 0 || nh <= 0 || nodes.isNotEmpty()) return
        w = nw.toFloat(); h = nh.toFloat()
        val count = 34
        for (i in 0 until count) {
            val n = Node()
            n.x = rnd.nextFloat() * w; n.y = rnd.nextFloat() * h
            // Each velocity component lies between -0.05 and 0.05 px per frame.
            n.vx = (rnd.nextFloat() - 0.5f) * 0.10f; n.vy = (rnd.nextFloat() - 0.5f) * 0.10f
            n.r = 2.0f + rnd.nextFloat() * 2.4f
            n.phase = rnd.nextFloat() * 6.283f
            nodes.add(n)
        }
        // Link each node to its two nearest neighbours, skipping duplicate links.
        for (i in 0 until count) {
            val near = ArrayList<Pair<Int, Float>>()
            for (j in 0 until count) {
                if (j == i) continue
                val dx = nodes[i].x - nodes[j].x; val dy = nodes[i].y - nodes[j].y
                near.add(Pair(j, dx * dx + dy * dy))
            }
            if (near.size > 1) near.sortBy { it.second }
            // With 34 nodes each list holds 33 entries, so two links are tried per node and at
            // most 68 links exist.
            for (k in 0 until minOf(near.size, 2)) {
                val to = near[k].first
                val key = if (i < to) "$i-$to" else "$to-$i"
                if (edgeKeys.add(key)) edges.add(intArrayOf(minOf(i, to), maxOf(i, to)))
            }
        }
        postInvalidateDelayed(33)
    }

    private fun d2(a: Node, b: Node): Float {
        val dx = a.x - b.x
        val dy = a.y - b.y
        return dx * dx + dy * dy
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (broken) return
        // drawNeuro posts the next frame only as its last step, so a throw stops the loop, and
        // broken keeps later onDraw calls empty.
        try { drawNeuro(canvas) } catch (t: Throwable) { broken = true }
    }

    private fun drawNeuro(canvas: Canvas) {
        val now = System.currentTimeMillis()
        for (n in nodes) {
            n.x += n.vx; n.y += n.vy
            // A node wraps to the opposite side once it is 24 px beyond an edge.
            if (n.x < -24f) n.x = w + 24f
            if (n.x > w + 24f) n.x = -24f
            if (n.y < -24f) n.y = h + 24f
            if (n.y > h + 24f) n.y = -24f
        }
        // The threshold is rolled again each frame to a value from 400 to 949 ms, so spawns come
        // at uneven gaps; at most 8 pulses exist at once.
        if (now - lastSpawn > 400 + rnd.nextInt(550)) {
            lastSpawn = now
            if (edges.isNotEmpty() && pulses.size < 8) {
                val e = edges[rnd.nextInt(edges.size)]
                // Kind 0 (one in ten) gives gold, kind 1 gives cyan, and every other kind gives
                // the default violet.
                val kind = rnd.nextInt(10)
                pulses.add(Pulse(e[0], e[1], kind == 0, kind == 1))
            }
        }
        val maxDist = w * 0.42f
        for (e in edges) {
            val a = nodes[e[0]]; val b = nodes[e[1]]
            val d = sqrt(d2(a, b))
            // Example with w 1000 and maxDist 420: a 210 px link gives 0.5, clamped to 0.36, so c
            // is 91; a 400 px link gives about 0.05, raised to 0.06, so c is 15.
            val alpha = (1f - (d / maxDist)).coerceIn(0.06f, 0.36f)
            val c = (alpha * 255f).toInt().coerceIn(0, 255)
            pEdge.color = Color.argb(c, 155, 123, 255)
            pEdge.strokeWidth = 1.3f
            canvas.drawLine(a.x, a.y, b.x, b.y, pEdge)
        }
        // The band position cycles every 9 s: a now % 9000 of 4500 gives 0.5, so bandY is h / 2,
        // and the gradient fills the 13% of the height just above it.
        val cycle = (now % 9000L) / 9000f
        val bandY = cycle * h
        val bandPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bandPaint.style = Paint.Style.FILL
        bandPaint.shader = LinearGradient(0f, bandY - h * 0.13f, 0f, bandY,
            intArrayOf(0x0000E5FF, 0x1F00E5FF), floatArrayOf(0f, 1f), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, bandY - h * 0.13f, w, bandY, bandPaint)
        // Clearing the shader makes the leading edge line draw in a plain colour.
        bandPaint.shader = null
        bandPaint.color = Color.argb(56, 0, 229, 255)
        bandPaint.strokeWidth = 1.2f
        canvas.drawLine(0f, bandY, w, bandY, bandPaint)

        // An explicit iterator lets arrived pulses be removed during the loop.
        val pi = pulses.listIterator()
        while (pi.hasNext()) {
            val p = pi.next()
            p.progress += 0.022f
            // At 0.022 per frame a pulse arrives after about 46 frames; its target then stays hot
            // for 480 ms, and the pulse itself is not drawn.
            if (p.progress >= 1f) { flash[p.to] = now + 480; pi.remove(); continue }
            val a = nodes[p.from]; val b = nodes[p.to]
            // Linear interpolation: a progress of 0.5 puts the pulse at the link's midpoint, which
            // moves along with the nodes.
            val px = a.x + (b.x - a.x) * p.progress
            val py = a.y + (b.y - a.y) * p.progress
            when {
                p.gold -> { pNode.color = Color.argb(235, 255, 214, 110); pNode.setShadowLayer(18f, 0f, 0f, Color.argb(200, 255, 214, 110)) }
                p.cyan -> { pNode.color = Color.argb(235, 0, 229, 255); pNode.setShadowLayer(18f, 0f, 0f, Color.argb(200, 0, 229, 255)) }
                else -> { pNode.color = Color.argb(240, 192, 132, 252); pNode.setShadowLayer(18f, 0f, 0f, Color.argb(210, 192, 132, 252)) }
            }
            canvas.drawCircle(px, py, 3.4f, pNode)
        }

        val timeSec = now / 1000f
        for (idx in nodes.indices) {
            val n = nodes[idx]
            // A missing entry reads as 0, so only nodes with a future expiry count as hot.
            val hot = (flash[idx] ?: 0L) > now
            // The idle scale swings between 0.44 and 1.0, while a hot node of radius 3 draws at
            // 6.6.
            val pulse = 0.72f + 0.28f * sin(1.15f * timeSec + n.phase)
            val rr = if (hot) n.r * 2.2f else n.r * pulse
            if (hot) { pNode.color = Color.argb(255, 255, 214, 110); pNode.setShadowLayer(26f, 0f, 0f, Color.argb(220, 255, 214, 110)) }
            else { pNode.color = Color.argb(205, 167, 139, 250); pNode.setShadowLayer(15f, 0f, 0f, Color.argb(160, 167, 139, 250)) }
            canvas.drawCircle(n.x, n.y, rr, pNode)
        }

        postInvalidateDelayed(50)
    }
}
