/*
 * Reads one blog article inside the app, opened from BlogActivity with the extras url and title.
 * A worker thread fetches the page, keeps each good copy in cacheDir under a digest of the URL and
 * falls back to that copy when the page can't be fetched. parse turns the article's HTML into
 * blocks: the contents, metadata, checklists, the site's own forms and the lab's widgets are first
 * replaced by [KIND:n] marker paragraphs whose data waits in the lists below, [ANCHOR:id] markers
 * go in front of the elements the contents point at, and then headings, paragraphs and tables are
 * collected apart and sorted back into document order. The UI thread draws them natively.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import ru.pririfen.geoapp.R

/** Статья блога: HTML со страницы лаборатории, свёрстанный нативно; офлайн — из кэша. */
class BlogArticleActivity : Activity() {
    private lateinit var url: String
    private lateinit var col: LinearLayout
    private lateinit var status: TextView

    // Data of the markers, indexed by the marker's number; filled by the replacers in parse.
    private val tocs = ArrayList<List<Pair<String, String>>>()
    private val metas = ArrayList<List<Pair<String, String>>>()
    private val checklists = ArrayList<List<String>>()
    private val siteWidgets = ArrayList<String>()
    // The views that [ANCHOR:id] markers became, which the contents' items scroll to.
    private val anchors = HashMap<String, View>()

    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            url = intent.getStringExtra("url")!!
            col = UI.page(this, intent.getStringExtra("title") ?: "СТАТЬЯ",
                "Статья лаборатории · прочитанное остаётся в кэше офлайн", 3, true)
            status = UI.label(this, "Загружаю статью…", 12f, C.GOLD_BRIGHT).apply { setPadding(0, dp(12), 0, 0) }
            col.addView(status)
            load()
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    /** Plain text of an HTML fragment: tags out, entities decoded, runs of spaces folded to one. */
    fun clean(html: String): String =
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace(Regex("[\\s\\u00A0]+"), " ").trim()

    private fun cacheFile() = File(cacheDir, "article-" +
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("", transform = CacheFileHexByte) + ".html")

    private fun load() {
        Thread {
            val cache = cacheFile()
            // A page that can't be fetched (no network, an error status) leaves fetched null.
            val fetched = try { fetchText(url).also { cache.writeText(it) } } catch (_: Throwable) { null }
            val html = fetched ?: if (cache.exists()) cache.readText() else null
            val blocks = html?.let { parse(it) }
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                when {
                    blocks == null -> {
                        status.text = "Нет сети и нет кэша. Подключитесь к интернету — статья загрузится."
                        status.setTextColor(C.ERROR)
                    }
                    fetched == null -> status.text = "Офлайн: статья из кэша."
                    else -> status.visibility = View.GONE
                }
                blocks?.forEach { it() }
            }
        }.start()
    }

    private fun fetchText(url: String): String {
        val c = URL(url).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 6000; c.readTimeout = 10000
            c.setRequestProperty("User-Agent", "ReaderApp/1.0")
            return c.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally { c.disconnect() }
    }

    /** The in-page links of a fragment as (text, target id) pairs, those with no text left out. */
    private fun anchorItems(inner: String) = Regex("<a[^>]*href=\"#([^\"]*)\"[^>]*>(.*?)</a>", RegexOption.DOT_MATCHES_ALL)
        .findAll(inner).map(AnchorItemMapper(this)).filter(NonEmptyAnchor).toList()

    /** Runs off the UI thread: returns the article's blocks, in document order, as drawing steps. */
    private fun parse(html: String): List<() -> Unit> {
        val dot = RegexOption.DOT_MATCHES_ALL
        var body = html.substringAfter("<article").substringBefore("</article>")
        // Each replacer gets a block's inner HTML and the whole element; null keeps the block as it is.
        fun swap(block: String, replacer: (String, String) -> String?) {
            body = Regex(block, dot).replace(body) { replacer(it.groupValues[1], it.value) ?: it.value }
        }
        swap("<nav[^>]*class=\"toc\"[^>]*>(.*?)</nav>", TocBlockReplacer(::anchorItems, tocs))
        swap("<div[^>]*class=\"article-meta\"[^>]*>(.*?)</div>", MetaBlockReplacer(metas))
        swap("<ul[^>]*class=\"checklist\"[^>]*>(.*?)</ul>", ChecklistReplacer(checklists, this))
        // Lists left over may still be contents without the nav around them.
        swap("<[ou]l[^>]*>(.*?)</[ou]l>", TocCountReplacer(::anchorItems, tocs))
        // The site's forms come before the lab's widgets, whose "-widget" elements they refuse.
        swap("<div[^>]*>(.*?)</div>", SiteWidgetReplacer(siteWidgets, this))
        swap("<div[^>]*-widget\"[^>]*>(.*?)</div>", WidgetIdReplacer)
        val targets = tocs.flatten().map { it.second }
        body = Regex("<[a-z0-9]+[^>]*\\sid=\"([^\"]+)\"").replace(body) {
            val id = TocIdMapper(it)
            if (id in targets) AnchorBlockMapper(id)(it) else it.value
        }
        val blocks = ArrayList<Pair<Int, () -> Unit>>()
        Regex("<h([2-4])[^>]*>(.*?)</h\\1>", dot).findAll(body).forEach { m ->
            val text = clean(m.groupValues[2])
            blocks.add(m.range.first to { heading(text, m.groupValues[1] == "2") })
        }
        Regex("<p\\b[^>]*>(.*?)</p>", dot).findAll(body).forEach { m ->
            val text = ParagraphCleaner(this)(m)
            if (NonEmptyParagraph(text)) blocks.add(m.range.first to { paragraph(text) })
        }
        Regex("<table[^>]*>(.*?)</table>", dot).findAll(body).forEach { m ->
            val rows = Regex("<tr[^>]*>(.*?)</tr>", dot).findAll(m.groupValues[1]).map { tr ->
                Regex("<t[hd][^>]*>(.*?)</t[hd]>", dot).findAll(tr.groupValues[1])
                    .map { clean(it.groupValues[1]) }.filter(NonEmptyCell).toList()
            }.toList()
            blocks.add(m.range.first to { table(rows) })
        }
        return blocks.sortedWith(FirstIntComparator()).map { it.second }
    }

    private fun heading(text: String, main: Boolean) {
        col.addView(UI.label(this, text, if (main) 18f else 15.5f, if (main) Color.WHITE else C.GOLD_BRIGHT, bold = true)
            .apply { setPadding(0, dp(20), 0, 0) })
    }

    /** A plain paragraph, or the block that a marker paragraph stands for. */
    private fun paragraph(text: String) {
        val marker = Regex("\\[(TOC|META|CHECKLIST|SWIDGET|WID|ANCHOR):(.+)]").matchEntire(text)?.groupValues
        val arg = marker?.get(2) ?: ""
        when (marker?.get(1)) {
            null -> col.addView(UI.label(this, text, 14f, C.TEXT).apply {
                setLineSpacing(0f, 1.25f); setPadding(0, dp(10), 0, 0) })
            "ANCHOR" -> col.addView(View(this).also { anchors[arg] = it })
            "TOC" -> box("СОДЕРЖАНИЕ").let { b ->
                for ((name, id) in tocs[arg.toInt()]) b.addView(UI.label(this, "→ $name", 13.5f, C.CYAN).apply {
                    setPadding(0, dp(8), 0, 0)
                    setOnClickListener { anchors[id]?.let { (col.parent as ScrollView).smoothScrollTo(0, it.top) } }
                })
            }
            "META" -> box(null).let { b -> for ((key, value) in metas[arg.toInt()]) row(b, listOf(key, value), C.TEXT) }
            "CHECKLIST" -> box("ЧЕК-ЛИСТ").let { b -> for (item in checklists[arg.toInt()])
                b.addView(UI.label(this, "✓  $item", 13f, C.TEXT).apply { setPadding(0, dp(6), 0, 0) }) }
            "SWIDGET" -> UI.card(this, col, siteWidgets[arg.toInt()], "форма на сайте · откроется в браузере", C.GOLD) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            "WID" -> UI.card(this, col, "ЖИВОЙ ПРИБОР", "$arg · запустить в приложении", C.NEON) {
                startActivity(Intent(this, WidgetActivity::class.java).putExtra("id", arg))
            }
        }
    }

    private fun table(rows: List<List<String>>) {
        val b = box(null)
        rows.forEachIndexed { i, cells -> if (i == 0) row(b, cells, C.GOLD_BRIGHT, true) else row(b, cells, C.TEXT) }
    }

    /** A panel in the column, with an optional caption, for the blocks that group rows. */
    private fun box(caption: String?): LinearLayout {
        val b = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = UI.panel(C.PANEL, C.NEON, 1, dp(16))
            setPadding(dp(16), dp(12), dp(16), dp(14))
        }
        if (caption != null) b.addView(UI.label(this, caption, 11f, C.NEON, true, true, 0.12f))
        col.addView(b, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(14) })
        return b
    }

    /** One row of equally wide cells. */
    private fun row(box: LinearLayout, cells: List<String>, color: Int, bold: Boolean = false) {
        box.addView(LinearLayout(this).apply {
            setPadding(0, dp(6), 0, 0)
            for (cell in cells) addView(UI.label(this@BlogArticleActivity, cell, 12.5f, color, bold),
                LinearLayout.LayoutParams(0, -2, 1f))
        })
    }
}
