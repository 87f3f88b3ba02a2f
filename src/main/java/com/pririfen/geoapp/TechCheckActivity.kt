/*
 * Runs a ten-step check of a website and shows each step's result as it arrives. Device
 * definitions are loaded from an asset into Dev records, and buildUI creates one Row per device in
 * the same order, so a device's index in devs is also its row index. startScan checks the input
 * and the daily limit, then starts a background thread that calls runDevice for each device in
 * turn. Each result goes to applyResult on the UI thread, and the total score goes to finishScan.
 * Checks that read the home page share one ScanState, so that page is fetched at most once per
 * scan.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONObject
import ru.pririfen.geoapp.R

class TechCheckActivity : Activity() {

    /**
     * partial is null when the asset gives no partial text; a result of 2 then falls back to bad.
     */
    private data class Dev(val id: String, val name: String, val ok: String, val bad: String, val partial: String?)
    private class Row(val box: LinearLayout, val status: TextView)
    /**
     * Holds the home-page fetch for one scan. It is created inside the worker thread and used only
     * there; mainDone tells ensureMain that the fields are already filled, whether the fetch
     * worked or failed.
     */
    private class ScanState {
        var mainCode = 0
        var mainHtml: String? = null
        var mainElapsed = -1L
        var mainDone = false
    }

    private val main = Handler(Looper.getMainLooper())
    private lateinit var prefs: SharedPreferences
    private lateinit var scroll: ScrollView
    private lateinit var urlInput: EditText
    private lateinit var runBtn: LinearLayout
    private lateinit var msg: TextView
    private lateinit var summaryBox: LinearLayout
    private lateinit var ctaBox: LinearLayout
    private val rows = arrayListOf<Row>()
    private var devs: List<Dev> = emptyList()
    private var scanning = false
    private var pulseRow: LinearLayout? = null
    private var pulseOn = false
    /**
     * Reposts itself every 260 ms until onDestroy removes it. Each run flips the alpha of pulseRow
     * between 1 and 0.55, but only while pulseRow is non-null.
     */
    private val pulse = object : Runnable {
        override fun run() {
            pulseRow?.let { pulseOn = !pulseOn; it.alpha = if (pulseOn) 1f else 0.55f }
            main.postDelayed(this, 260)
        }
    }

    private fun dp(v: Int) = UI.dp(this, v)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        // Fonts and devices must be ready before buildUI, because the labels use UI fonts and the
        // device rows are built from devs. Any failure here replaces the screen with a stack trace
        // instead of crashing the app.
        try {
            UI.initFonts(this)
            prefs = getSharedPreferences("geoapp_techcheck", MODE_PRIVATE)
            loadDevices()
            buildUI()
        } catch (e: Throwable) { showCrash(e) }
    }

    private fun showCrash(e: Throwable) {
        val tv = TextView(this)
        tv.typeface = Typeface.MONOSPACE; tv.textSize = 11f; tv.setTextColor(Color.WHITE)
        tv.text = "ОШИБКА ЗАПУСКА\n\n" + Log.getStackTraceString(e)
        tv.setPadding(dp(16), dp(16), dp(16), dp(16))
        val sv = ScrollView(this); sv.addView(tv); setContentView(sv)
    }

    /**
     * id, name, ok and bad are required, so getString throws if one is missing, and onCreate
     * catches that. isNull is true for both a missing key and a JSON null, so partial becomes null
     * in either case.
     */
    private fun loadDevices() {
        val text = assets.open("devices.json").bufferedReader().use { it.readText() }
        val arr = JSONObject(text).getJSONArray("devices")
        val list = mutableListOf<Dev>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(Dev(
                o.getString("id"), o.getString("name"), o.getString("ok"),
                o.getString("bad"), if (o.isNull("partial")) null else o.getString("partial")
            ))
        }
        devs = list
    }

    override fun onDestroy() { main.removeCallbacks(pulse); super.onDestroy() }

    /**
     * LayoutParams values of -1 and -2 stand for MATCH_PARENT and WRAP_CONTENT.
     */
    private fun buildUI() {
        val frame = FrameLayout(this)
        frame.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(C.BG, Color.parseColor("#170E32")))
        val root = LinearLayout(this); root.orientation = LinearLayout.VERTICAL; root.setPadding(dp(20), dp(22), dp(20), dp(28))
        scroll = ScrollView(this); scroll.isVerticalScrollBarEnabled = false; scroll.addView(root, FrameLayout.LayoutParams(-1, -2))
        frame.addView(scroll, FrameLayout.LayoutParams(-1, -1))

        val back = UI.label(this, "← НАЗАД", 12f, C.PURPLE_SOFT, orbitron = true, spacing = 0.12f)
        back.setOnClickListener { finish() }
        root.addView(back)

        root.addView(UI.label(this, "NEURO VISIBILITY LAB", 10f, C.NEON, orbitron = true, spacing = 0.26f).apply { setPadding(0, dp(14), 0, 0) })
        root.addView(UI.label(this, "ТЕХ-ПРОВЕРКА", 24f, Color.WHITE, bold = true, orbitron = true, spacing = 0.04f).apply { setPadding(0, dp(5), 0, 0) })
        root.addView(UI.label(this, "10 приборов лаборатории пройдут по вашему сайту цепочкой: HTTPS, robots, sitemap, llms, разметка и скорость.", 13f, C.TEXT).apply { setPadding(0, dp(8), 0, 0) })

        val inputBox = LinearLayout(this); inputBox.orientation = LinearLayout.VERTICAL
        inputBox.background = UI.panel(C.PANEL, C.NEON, 1, dp(18))
        inputBox.setPadding(dp(16), dp(14), dp(16), dp(14))
        inputBox.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(20) }
        inputBox.addView(UI.label(this, "АДРЕС САЙТА", 10f, C.PURPLE_SOFT, orbitron = true, spacing = 0.24f))
        urlInput = EditText(this).apply {
            hint = "например: mysite.example"; setHintTextColor(C.TEXT_DIM); setTextColor(Color.WHITE)
            textSize = 15f; typeface = UI.exo; background = null; isSingleLine = true
            setPadding(0, dp(8), 0, 0)
        }
        inputBox.addView(urlInput)
        root.addView(inputBox)

        runBtn = LinearLayout(this); runBtn.orientation = LinearLayout.VERTICAL
        runBtn.background = UI.panel(C.GOLD, 0, 0, dp(14))
        runBtn.setPadding(0, dp(13), 0, dp(13)); runBtn.gravity = Gravity.CENTER
        runBtn.addView(UI.label(this, "ЗАПУСТИТЬ СКАН", 14f, Color.parseColor("#2A1505"), bold = true, orbitron = true, spacing = 0.14f))
        runBtn.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(12) }
        runBtn.setOnClickListener { UI.sfx(this, "click"); startScan() }
        root.addView(runBtn)

        msg = UI.label(this, "", 12f, C.GOLD_BRIGHT).apply { setPadding(0, dp(10), 0, 0) }
        root.addView(msg)

        root.addView(sectionLabel("ПРИБОРЫ · 10").apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(22) }
        })
        // Adds rows in the order of devs, so rows[i] always belongs to devs[i], which applyResult
        // depends on.
        for (d in devs) {
            val box = LinearLayout(this); box.orientation = LinearLayout.VERTICAL
            box.background = UI.panel(Color.parseColor("#170C34"), Color.parseColor("#2E2252"), 1, dp(14))
            box.setPadding(dp(14), dp(11), dp(14), dp(11))
            box.addView(UI.label(this, d.name, 14f, Color.WHITE, bold = true))
            val st = UI.label(this, "○  ожидает", 12f, C.TEXT_DIM)
            st.setPadding(0, dp(4), 0, 0); box.addView(st)
            box.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(8) }
            root.addView(box); rows.add(Row(box, st))
        }

        summaryBox = LinearLayout(this); summaryBox.orientation = LinearLayout.VERTICAL
        summaryBox.background = UI.panel(C.PANEL, C.GOLD, 2, dp(20))
        summaryBox.setPadding(dp(18), dp(16), dp(18), dp(16)); summaryBox.visibility = View.GONE
        summaryBox.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(22) }
        root.addView(summaryBox)

        ctaBox = LinearLayout(this); ctaBox.orientation = LinearLayout.VERTICAL
        ctaBox.background = UI.panel(C.PANEL_SOFT, C.NEON, 1, dp(18))
        ctaBox.setPadding(dp(18), dp(16), dp(18), dp(16)); ctaBox.visibility = View.GONE
        ctaBox.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(14) }
        ctaBox.addView(UI.label(this, "ПОЛНЫЙ АУДИТ — ЭТО УЖЕ НЕ 10 ПРИБОРОВ", 11f, C.GOLD_BRIGHT, orbitron = true, spacing = 0.18f))
        ctaBox.addView(UI.label(this, "Полный GEO-аудит показывает, как вас видят нейросети целиком: запросы, ответы, конкуренты, зоны слепоты.", 13f, C.TEXT).apply { setPadding(0, dp(8), 0, 0) })
        ctaBox.addView(LinearLayout(this).apply {
            background = UI.panel(Color.parseColor("#7C3AED"), 0, 0, dp(12))
            addView(UI.label(this@TechCheckActivity, "ЗАЯВКА НА САЙТЕ →", 13f, Color.WHITE, bold = true, orbitron = true, spacing = 0.1f)
                .apply { setPadding(dp(14), dp(12), dp(14), dp(12)) })
            layoutParams = LinearLayout.LayoutParams(-2, -2).apply { topMargin = dp(12) }
            setOnClickListener { openLink("https://mysite.example/contacts") }
        })
        ctaBox.addView(UI.label(this, "ЛАББОТ В TELEGRAM →", 12f, C.CYAN, orbitron = true, spacing = 0.1f)
            .apply { setPadding(0, dp(12), 0, 0); setOnClickListener { openLink("https://t.me/example_bot") } })
        root.addView(ctaBox)

        root.addView(UI.label(this, "ДЕМО-СТУДИЯ · ЛАБОРАТОРИЯ AI-ВИДИМОСТИ", 9f, C.TEXT_DIM, orbitron = true, spacing = 0.16f)
            .apply { setPadding(0, dp(30), 0, 0); gravity = Gravity.CENTER })

        val page = LinearLayout(this); page.orientation = LinearLayout.VERTICAL
        // A height of zero with weight 1 lets the scrolling frame take all the height the nav bar
        // leaves free.
        frame.layoutParams = LinearLayout.LayoutParams(-1, 0, 1f)
        page.addView(frame)
        page.addView(UI.navBar(this, 2))
        setContentView(page)
    }

    private fun sectionLabel(t: String) = UI.label(this, t, 11f, C.PURPLE_SOFT, orbitron = true, spacing = 0.22f).apply { setPadding(dp(2), 0, 0, dp(2)) }
    private fun openLink(u: String) { try { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u))) } catch (_: Throwable) {} }

    /**
     * Blocks a scan only when the stored day is today and at least 3 scans are counted. A stored
     * day from an earlier date resets the limit without any cleanup step.
     */
    private fun checkLimit(): Boolean {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (prefs.getString("day", "") == today && prefs.getInt("count", 0) >= 3) {
            msg.text = "Лимит приборов на сегодня исчерпан (3 проверки). Завтра они будут свободны снова."
            return false
        }
        return true
    }

    // ---- сам скан ----
    private fun startScan() {
        // Stops a second tap from starting another worker thread while one is still running;
        // finishScan clears the flag.
        if (scanning) return
        val raw = urlInput.text.toString().trim()
        if (raw.isEmpty()) { msg.text = "Введите адрес сайта — приборам нужно что-то сканировать."; return }
        if (!checkLimit()) return
        msg.text = ""; scanning = true
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // The getString in the count expression reads the old stored day, because edits are not
        // visible until apply. If the last scan was also today, the count goes up by one;
        // otherwise it restarts at 1.
        prefs.edit().putString("day", today)
            .putInt("count", if (today == prefs.getString("day", "")) prefs.getInt("count", 0) + 1 else 1).apply()

        val url = normalizeUrl(raw)
        // Puts every row back to waiting, so results from an earlier scan do not stay on screen.
        for (i in rows.indices) resetRow(i)
        runBtn.alpha = 0.6f
        main.postDelayed(pulse, 0)

        // Devices run one after another on a single thread, and each may make network calls. A
        // device that throws, or has an unknown id, counts as -1 and scores nothing.
        Thread {
            val state = ScanState()
            var score = 0.0
            for ((i, d) in devs.withIndex()) {
                runOnUiThread { if (!isFinishing) pulseRow = rows[i].box }
                val res = try { runDevice(d.id, url, state) } catch (_: Throwable) { -1 }
                // Results that arrive after the activity has started finishing are dropped, but
                // the thread still runs to the end.
                runOnUiThread { if (!isFinishing) applyResult(i, d, res) }
                // 1 adds a full point and 2 adds half. For example, 7 passes, 2 partials and 1
                // failure give 8.0.
                if (res == 1) score += 1.0 else if (res == 2) score += 0.5
                try { Thread.sleep(650) } catch (_: InterruptedException) {}
            }
            runOnUiThread { if (!isFinishing) finishScan(url, score) }
        }.start()
    }

    private fun normalizeUrl(raw: String): String {
        var u = raw.trim()
        if (!u.startsWith("http://") && !u.startsWith("https://")) u = "https://$u"
        return u.trimEnd('/')
    }

    private fun resetRow(i: Int) {
        val r = rows[i]
        r.status.text = "○  ожидает"; r.status.setTextColor(C.TEXT_DIM)
        r.box.background = UI.panel(Color.parseColor("#170C34"), Color.parseColor("#2E2252"), 1, dp(14))
        r.box.alpha = 1f; r.box.foreground = null
    }

    /**
     * Clears pulseRow and restores full alpha before styling the row. -1 and any other unknown
     * result fall into the last branch.
     */
    private fun applyResult(i: Int, d: Dev, res: Int) {
        val r = rows[i]; pulseRow = null; r.box.alpha = 1f
        when (res) {
            1 -> { r.status.text = d.ok; r.status.setTextColor(C.CYAN)
                r.box.background = UI.panel(Color.parseColor("#12203A"), C.CYAN, 1, dp(14)) }
            0 -> { r.status.text = d.bad; r.status.setTextColor(C.ERROR)
                r.box.background = UI.panel(Color.parseColor("#26101F"), C.ERROR, 1, dp(14)) }
            2 -> { r.status.text = d.partial ?: d.bad; r.status.setTextColor(C.GOLD_BRIGHT)
                r.box.background = UI.panel(Color.parseColor("#241B34"), C.GOLD, 1, dp(14)) }
            else -> { r.status.text = "✗  прибор не дотянулся — проверьте адрес и соединение"
                r.status.setTextColor(C.TEXT_DIM)
                r.box.background = UI.panel(Color.parseColor("#170C34"), Color.parseColor("#2E2252"), 1, dp(14)) }
        }
    }

    private fun finishScan(url: String, score: Double) {
        scanning = false; runBtn.alpha = 1f
        // Clears the summary from the previous scan so that views do not pile up on repeat runs.
        summaryBox.removeAllViews()
        // Whole scores show without a decimal: 8.0 shows as "8" and 7.5 stays "7.5".
        val scoreStr = if (score % 1.0 == 0.0) score.toInt().toString() else score.toString()
        // Thresholds are checked from the top, so a score of 6.5 gets the second verdict.
        val verdict = when { score >= 9 -> "Лаборатория чистая. AI-агентам здесь легко вас найти."
            score >= 6 -> "База есть, но есть что докрутить."
            score >= 3 -> "Много слепых зон — нейросети вас плохо видят."
            else -> "Критично: сайт почти невидим для AI." }
        summaryBox.addView(UI.label(this, "СЧЁТ: $scoreStr/10", 22f, C.GOLD_BRIGHT, bold = true, orbitron = true, spacing = 0.06f))
        summaryBox.addView(UI.label(this, verdict, 14f, Color.WHITE).apply { setPadding(0, dp(8), 0, 0) })
        summaryBox.addView(UI.label(this, "Приборы прошли по: $url", 11f, C.TEXT_DIM).apply { setPadding(0, dp(8), 0, 0) })
        summaryBox.visibility = View.VISIBLE
        ctaBox.visibility = View.VISIBLE
        // summaryBox has just become visible, so its top is only correct after the next layout
        // pass; post waits for that pass.
        scroll.post { scroll.smoothScrollTo(0, summaryBox.top) }
    }

    // ---- HTTP и проверки ----
    private fun fetch(url: String, timeoutRead: Int = 9000): Triple<Int, String, Long> {
        // The elapsed time covers connecting, following redirects and reading the whole body, so
        // the speed check measures the full load of the page.
        val t0 = System.currentTimeMillis()
        val c = URL(url).openConnection() as HttpURLConnection
        return try {
            c.connectTimeout = 6000; c.readTimeout = timeoutRead
            c.instanceFollowRedirects = true
            c.setRequestProperty("User-Agent", "ExampleApp/1.0")
            // For error statuses responseCode returns the code without throwing. Reading
            // inputStream then fails, so the body comes back as an empty string. Connection errors
            // still propagate to the caller.
            val code = c.responseCode
            val body = try { c.inputStream.bufferedReader().use { it.readText() } } catch (_: Throwable) { "" }
            Triple(code, body, System.currentTimeMillis() - t0)
        } finally { c.disconnect() }
    }

    /**
     * Stores a failure as code 0, null HTML and elapsed -1, and still sets mainDone, so the later
     * checks fail right away without fetching again.
     */
    private fun ensureMain(state: ScanState, url: String) {
        if (state.mainDone) return
        try { val (c, b, e) = fetch(url); state.mainCode = c; state.mainHtml = b; state.mainElapsed = e }
        catch (_: Throwable) { state.mainCode = 0; state.mainHtml = null; state.mainElapsed = -1 }
        state.mainDone = true
    }

    /**
     * Returns 1 for pass, 0 for fail, 2 for partial and -1 for an unknown id. Exceptions from
     * fetch are not caught here; they propagate to startScan.
     */
    private fun runDevice(id: String, url: String, state: ScanState): Int {
        // Because redirects are followed, the https check sees the final status, and any status
        // from 200 to 399 passes.
        return when (id) {
            "https" -> { ensureMain(state, url); if (state.mainCode in 200..399) 1 else 0 }
            "robots" -> { val (c, b) = fetch("$url/robots.txt"); if (c == 200 && b.lines().any { it.trim().equals("Disallow: /", true) }) 0 else if (c == 200) 1 else 0 }
            "sitemap" -> { if (fetch("$url/sitemap.xml").first == 200 || fetch("$url/sitemap_index.xml").first == 200) 1 else 0 }
            "llms" -> { if (fetch("$url/llms.txt").first == 200) 1 else 0 }
            "title_desc" -> {
                ensureMain(state, url); val h = state.mainHtml ?: return 0
                val hasT = titleOf(h); val hasD = metaOf(h, "description")
                // Both the title and the description give 1, exactly one gives the partial result
                // 2, and neither gives 0.
                if (!hasT && !hasD) 0 else if (hasT && hasD) 1 else 2
            }
            "jsonld" -> { ensureMain(state, url); val h = state.mainHtml ?: return 0; if (h.contains("application/ld+json", true)) 1 else 0 }
            "h1" -> { ensureMain(state, url); val h = state.mainHtml ?: return 0; if (h.contains("<h1", true)) 1 else 0 }
            "og" -> { ensureMain(state, url); val h = state.mainHtml ?: return 0; if (h.contains("og:title") || h.contains("og:image") || h.contains("og:description")) 1 else 0 }
            "canonical" -> { ensureMain(state, url); val h = state.mainHtml ?: return 0; if (Pattern.compile("rel\\s*=\\s*[\"']canonical[\"']", Pattern.CASE_INSENSITIVE).matcher(h).find()) 1 else 0 }
            "speed" -> { ensureMain(state, url); val e = state.mainElapsed; if (e < 0) 0 else if (e <= 1500) 1 else if (e <= 3500) 2 else 0 }
            else -> -1
        }
    }

    /**
     * Looks only at the first title element; DOTALL lets it span lines. A title that holds only
     * whitespace counts as missing.
     */
    private fun titleOf(h: String): Boolean {
        val m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.DOTALL or Pattern.CASE_INSENSITIVE).matcher(h)
        return m.find() && m.group(1).trim().isNotEmpty()
    }
    /**
     * The name attribute must come after at least one other character inside the tag. The first
     * matching meta passes only if the word "content" appears anywhere in the tag. Pattern.quote
     * makes the name match as literal text.
     */
    private fun metaOf(h: String, name: String): Boolean {
        val m = Pattern.compile("<meta[^>]+name\\s*=\\s*[\"']" + Pattern.quote(name) + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(h)
        return m.find() && m.group(0).contains("content", true)
    }
}
