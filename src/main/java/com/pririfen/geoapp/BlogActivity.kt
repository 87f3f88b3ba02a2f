/*
 * Shows a blog feed screen: a scrolling column gets a fixed header, then one card per RSS item,
 * and tapping a card opens BlogArticleActivity with the item's link and title. onCreate builds the
 * views first and then calls load, because load's background thread writes into the status label
 * and column that buildUI creates. load fetches and parses the feed, keeps the last good copy in
 * the cache directory and falls back to it when offline. renderList adds the cards, and each card
 * starts its own thread in loadCover, which tries the cached cover, then the cover URL, then the
 * article's og:image.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node
import ru.pririfen.geoapp.R

/**
 * Блог — нативная лента статей прямо в приложении.
 * Тянет RSS-фид, рисует список
 * (обложка · заголовок · дата · анонс). Тап — открывает статью внутри
 * приложения (BlogArticleActivity).
 * Офлайн — последний успешный фид берётся из кэша.
 */
class BlogActivity : Activity() {

    /**
     * Holds the header and then all the cards. Cards are only ever appended and never cleared.
     */
    private lateinit var col: LinearLayout
    private lateinit var status: TextView

    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in its own try so a failing transition cannot stop the screen from being built.
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            buildUI()
            // Any Throwable from setup is caught here, and the whole screen is replaced by the
            // crash text.
            load()
        } catch (t: Throwable) { showCrash(t) }
    }

    /**
     * Puts the stack trace in a scrollable monospace view so a startup error can be read on the
     * device.
     */
    private fun showCrash(t: Throwable) {
        val tv = TextView(this); tv.typeface = Typeface.MONOSPACE; tv.textSize = 11f
        tv.setTextColor(Color.WHITE); tv.text = "ОШИБКА ЗАПУСКА\n\n" + Log.getStackTraceString(t)
        tv.setPadding(dp(16), dp(16), dp(16), dp(16))
        val sc = ScrollView(this); sc.addView(tv); setContentView(sc)
    }

    /**
     * This file is written only after a download has also parsed as a feed, so a broken response
     * never replaces a good copy.
     */
    private fun feedFile() = File(cacheDir, "feed.xml")             // последний удачный фид (офлайн)

    /**
     * Covers are cached per slug, so two posts with the same slug share one image file.
     */
    private fun coverFile(slug: String) = File(cacheDir, "cover-$slug.jpg")   // кэш обложки по статье

    private fun buildUI() {
        val root = FrameLayout(this)
        root.background = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(C.BG, Color.parseColor("#170E32")))

        val sc = ScrollView(this); sc.isVerticalScrollBarEnabled = false
        col = LinearLayout(this); col.orientation = LinearLayout.VERTICAL
        col.setPadding(dp(20), dp(22), dp(20), dp(28))
        sc.addView(col, FrameLayout.LayoutParams(-1, -2))
        root.addView(sc, FrameLayout.LayoutParams(-1, -1))

        val back = UI.label(this, "← НАЗАД", 12f, C.PURPLE_SOFT, orbitron = true, spacing = 0.12f)
        back.setOnClickListener { finish() }
        col.addView(back)

        val eb = UI.label(this, "NEURO VISIBILITY LAB", 10f, C.NEON, orbitron = true, spacing = 0.26f)
        eb.setPadding(0, dp(14), 0, 0)
        col.addView(eb)

        val title = UI.label(this, "БЛОГ", 24f, Color.WHITE, bold = true, orbitron = true, spacing = 0.04f)
        title.setPadding(0, dp(5), 0, 0)
        col.addView(title)

        val sub = UI.label(this,
            "Статьи лаборатории: как нейросети видят бренды и что с этим делать. Читается прямо в приложении, прочитанное остаётся в кэше офлайн.",
            13f, C.TEXT)
        sub.setPadding(0, dp(8), 0, 0)
        col.addView(sub)

        col.addView(UI.glowLine(this), LinearLayout.LayoutParams(-1, 2).apply { topMargin = dp(10) })

        status = UI.label(this, "Загружаю ленту…", 12f, C.GOLD_BRIGHT)
        status.setPadding(0, dp(12), 0, 0)
        col.addView(status)

        val outer = LinearLayout(this); outer.orientation = LinearLayout.VERTICAL
        // Height 0 with weight 1 lets the feed take all space above the nav bar, which keeps the
        // bar at the bottom.
        root.layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        outer.addView(root)
        outer.addView(UI.navBar(this, 3, true))
        setContentView(outer)
    }

    private data class Post(val title: String, val url: String, val date: String, val desc: String,
                            val coverUrl: String, val slug: String)

    /**
     * Runs on a worker thread because both the network and the file I/O block. UI changes go
     * through runOnUiThread and are skipped once the activity is finishing.
     */
    private fun load() {
        Thread {
            var xml: String? = null
            var fromCache = false
            var fetched: List<Post>? = null
            // A body that doesn't parse as a feed counts as no answer, so the cached feed stays.
            try { xml = fetchText("https://blog.example/feed.xml").also { fetched = parseFeed(it) } } catch (_: Throwable) {}
            if (xml != null) { try { feedFile().writeText(xml) } catch (_: Throwable) {} }
            else if (feedFile().exists()) { xml = feedFile().readText(); fromCache = true }

            if (xml == null) {
                runOnUiThread {
                    if (isFinishing) return@runOnUiThread
                    status.text = "Нет сети и нет кэша. Подключитесь к интернету — приборы ленты подтянут статьи."
                    status.setTextColor(C.ERROR)
                }
                return@Thread
            }
            // Network posts are reused. Only cached XML is parsed here, and if that parse fails
            // the list is empty while the status still reports offline mode.
            val posts = fetched ?: try { parseFeed(xml) } catch (_: Throwable) { emptyList() }
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                status.text = if (fromCache) "Офлайн: статьи из кэша." else "${posts.size} статей в ленте"
                status.setTextColor(if (fromCache) C.GOLD_BRIGHT else C.CYAN)
                renderList(posts)
            }
        }.start()
    }

    /**
     * Collects every item element in the document. Items without a title or link are dropped, so
     * the count shown can be lower than the number of items.
     */
    private fun parseFeed(xml: String): List<Post> {
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(xml.byteInputStream(Charsets.UTF_8))
        val items = doc.getElementsByTagName("item")
        val out = ArrayList<Post>()
        for (i in 0 until items.length) {
            val it = items.item(i)
            val t = tag(it, "title")
            val l = tag(it, "link")
            if (t.isEmpty() || l.isEmpty()) continue
            val rawDate = tag(it, "pubDate")
            val desc = tag(it, "description")
            // slug: вытаскиваем имя файла статьи из ссылки /blog-post-<slug>.html
            val m = Regex("blog-post-([a-zA-Z0-9\\-]+)\\.html").find(l)
            // A link like .../blog-post-neuro-seo.html gives the slug "neuro-seo". Links that
            // don't match get "post-" plus the link's hash code, which may be negative, as in
            // "post--1234".
            val slug = m?.groupValues?.get(1) ?: "post-${l.hashCode()}"
            val date = prettyDate(rawDate)
            // обложка статьи по её slug
            val coverUrl = "https://blog.example/cover-${slug.removePrefix("blog-post-")}.jpg"
            out.add(Post(t, l, date, desc, coverUrl, slug))
        }
        return out
    }

    /**
     * Checks only the direct children of the node and returns the trimmed text of the first match.
     * A missing child gives "", which parseFeed treats as absent.
     */
    private fun tag(node: Node, name: String): String {
        val kids = node.childNodes
        for (i in 0 until kids.length) {
            val k = kids.item(i)
            if (k.nodeName == name) return k.textContent.trim()
        }
        return ""
    }

    private fun prettyDate(raw: String): String {
        return try {
            // Reads the RFC 822 form used by RSS pubDate. Locale.US is needed so English day and
            // month names parse on any device locale.
            val inFmt = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
            val d = inFmt.parse(raw) ?: Date()
            val out = SimpleDateFormat("d MMMM yyyy", Locale("ru"))
            // Prints the day, the full Russian month name and the year in the device's time zone.
            // If parsing fails, the raw string is shown unchanged, including an empty one.
            out.format(d)
        } catch (_: Throwable) { raw }
    }

    private fun renderList(posts: List<Post>) {
        for (p in posts) {
            // ── КАРТОЧКА: обложка + заголовок + дата + анонс, с неоновым контуром
            val card = LinearLayout(this)
            card.orientation = LinearLayout.VERTICAL
            card.background = UI.panel(C.PANEL, C.NEON, 1, dp(18))
            // The 2dp inset leaves the panel's 1px neon stroke visible around the cover and the
            // text.
            card.setPadding(dp(2), dp(2), dp(2), dp(2))
            card.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(14) }

            // ── ОБЛОЖКА: целиком, на фоне-подложке под пропорции, сверху карточки
            val imgWrap = LinearLayout(this)
            imgWrap.orientation = LinearLayout.VERTICAL
            imgWrap.background = UI.panel(Color.parseColor("#160E30"), 0, 0, dp(16))
            imgWrap.clipToOutline = false
            val cover = ImageView(this)
            cover.scaleType = ImageView.ScaleType.FIT_CENTER
            cover.adjustViewBounds = true
            cover.setPadding(0, 0, 0, 0)
            cover.layoutParams = LinearLayout.LayoutParams(-1, -2)
            imgWrap.addView(cover)
            card.addView(imgWrap)

            // ── ТЕКСТ
            val txt = LinearLayout(this); txt.orientation = LinearLayout.VERTICAL
            txt.setPadding(dp(16), dp(10), dp(16), dp(14))

            txt.addView(UI.label(this, p.title, 15f, Color.WHITE, bold = true))
            val date = UI.label(this, p.date, 10f, C.TEXT_DIM, orbitron = true, spacing = 0.1f)
            date.setPadding(0, dp(4), 0, 0); txt.addView(date)
            if (p.desc.isNotEmpty()) {
                val d = UI.label(this, p.desc, 12f, C.TEXT)
                d.setPadding(0, dp(6), 0, 0); txt.addView(d)
            }
            card.addView(txt)
            card.setOnClickListener {
                val i = Intent(this, BlogArticleActivity::class.java)
                i.putExtra("url", p.url); i.putExtra("title", p.title)
                startActivity(i)
            }
            col.addView(card)
            // Each card starts its own cover thread, so images arrive in any order after the list
            // is shown.
            loadCover(p.slug, p.coverUrl, p.url, cover)
        }
    }

    /** Обложка: сперва кэш → затем сеть → затем og:image из HTML статьи.
     *  Грузится в отдельном потоке; ImageView ставится в UI-треде. */
    private fun loadCover(slug: String, coverUrl: String, articleUrl: String, iv: ImageView) {
        Thread {
            var bmp: Bitmap? = null
            val cf = coverFile(slug)
            // decodeFile returns null for a missing or unreadable file, and that falls through to
            // the network.
            if (cf.exists()) bmp = BitmapFactory.decodeFile(cf.absolutePath)
            if (bmp == null) {
                bmp = tryDownload(coverUrl)
                if (bmp == null) {
                    val og = tryOgImage(articleUrl)
                    // The og:image fallback costs a second request for the full article HTML, and
                    // it is only made when the direct cover download failed.
                    if (og != null) bmp = tryDownload(og)
                }
                if (bmp != null) {
                    // Only network images are written back, re-encoded as JPEG at quality 85.
                    // Write errors are ignored, so the image is still shown.
                    try { cf.outputStream().use { os -> bmp.compress(Bitmap.CompressFormat.JPEG, 85, os) } } catch (_: Throwable) {}
                }
            }
            // If all three sources fail, the ImageView keeps no image.
            val b = bmp ?: return@Thread
            runOnUiThread { if (isFinishing) return@runOnUiThread
                try { iv.scaleType = ImageView.ScaleType.FIT_CENTER; iv.setImageBitmap(b); iv.clipToOutline = false } catch (_: Throwable) {}
            }
        }.start()
    }

    /** Скачать картинку по URL, вернуть Bitmap либо null. */
    private fun tryDownload(url: String): Bitmap? {
        return try {
            val c = URL(url).openConnection() as HttpURLConnection
            c.connectTimeout = 6000; c.readTimeout = 9000; c.setRequestProperty("User-Agent", "ReaderApp/1.0")
            // Only HTTP 200 is decoded. Other statuses, and bodies that BitmapFactory cannot
            // decode, give null.
            val b = if (c.responseCode == 200) { val s = c.inputStream; val bb = BitmapFactory.decodeStream(s); s.close(); bb } else null
            c.disconnect(); b
        } catch (_: Throwable) { null }
    }

    /** Прочитать og:image из HTML статьи. */
    private fun tryOgImage(articleUrl: String): String? {
        return try {
            val html = fetchText(articleUrl)
            // Matches only when the property value comes right before content="…". A relative URL
            // found here fails later in tryDownload and gives null.
            val m = Regex("og:image\"\\s+content=\"([^\"]*)\"").find(html)
            m?.groupValues?.get(1)
        } catch (_: Throwable) { null }
    }

    /**
     * Throws on connection errors and on error statuses when the input stream is read, so every
     * caller wraps it in try. The connection is closed in every case.
     */
    private fun fetchText(url: String): String {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 6000; c.readTimeout = 10000
            c.setRequestProperty("User-Agent", "ReaderApp/1.0")
            val s = c.inputStream
            return s.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally { c.disconnect() }
    }
}
