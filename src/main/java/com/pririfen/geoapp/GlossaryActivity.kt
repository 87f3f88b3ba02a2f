/*
 * The glossary (СЛОВАРЬ). Without an extra it lists the terms under the short names of their
 * categories, narrowed by a search field over titles and paragraphs, with a star per term kept in
 * geoapp_prefs (key fav) and a switch to show only starred terms. A tapped term opens in a new
 * GlossaryActivity with the extra id, which shows that term instead: its paragraphs, plain text,
 * the author mark and cards of its related terms, each opened the same way.
 */
package com.pririfen.geoapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import ru.pririfen.geoapp.R

/**
 * One activity serves both views, chosen at creation by the id extra. box, search and favs are set
 * only in the list view.
 */
class GlossaryActivity : Activity() {
    private lateinit var box: LinearLayout
    private lateinit var search: EditText
    private lateinit var favs: MutableSet<String>
    private var onlyFavs = false

    private fun dp(v: Int) = UI.dp(this, v)
    private fun prefs() = getSharedPreferences("geoapp_prefs", MODE_PRIVATE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try { overridePendingTransition(R.anim.fade_in, R.anim.fade_out) } catch (_: Throwable) {}
        try {
            UI.initFonts(this)
            GlossaryData.load(this)
            // A term found for the id switches to the term view; otherwise the list is built.
            val term = GlossaryData.byId(intent.getStringExtra("id").orEmpty())
            if (term != null) showTerm(term) else showList()
        } catch (t: Throwable) { ServicesData.crash(this, t) }
    }

    private fun showList() {
        // This is a copy because the set SharedPreferences returns must not be changed in place.
        // The star toggles change this copy.
        favs = HashSet(prefs().getStringSet("fav", emptySet())!!)
        val col = UI.page(this, "СЛОВАРЬ", "Термины GEO и AI-поиска: поиск · избранное · офлайн.", 3, true)
        // Each edit of the query rebuilds the list.
        search = CalculatorActivity.field(this, "Поиск по названию и тексту", false) { render() }
        col.addView(search, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(14) })
        val only = UI.label(this, "★ ТОЛЬКО ИЗБРАННОЕ", 12f, C.TEXT_DIM, bold = true).apply { setPadding(0, dp(12), 0, 0) }
        // The switch flips the filter, turns gold while on and rebuilds the list.
        only.setOnClickListener {
            onlyFavs = !onlyFavs
            only.setTextColor(if (onlyFavs) C.GOLD_BRIGHT else C.TEXT_DIM)
            render()
        }
        col.addView(only)
        box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        col.addView(box)
        render()
    }

    private fun render() {
        // Every call rebuilds the whole list from nothing, so a star or filter change only needs a
        // re-render.
        box.removeAllViews()
        val q = search.text.toString().trim()
        for (c in GlossaryData.categories()) {
            // A term is shown when it is in this category and passes the starred filter. The query
            // must also appear, ignoring case, in its title or in any paragraph. An empty query
            // matches every term, because contains of an empty string is true.
            val shown = GlossaryData.terms.filter { t -> t.category == c && (!onlyFavs || t.id in favs) &&
                (t.title.contains(q, true) || t.paragraphs.any { it.contains(q, true) }) }
            // A category with no match gets no heading.
            if (shown.isEmpty()) continue
            box.addView(heading(GlossaryData.shortCategory(c)))
            for (t in shown) {
                val card = UI.card(this, box, t.title, meta(t).ifEmpty { GlossaryData.shortCategory(c) }, C.NEON) { open(t) }
                val on = t.id in favs
                card.addView(UI.label(this, if (on) "★ В ИЗБРАННОМ" else "☆ В ИЗБРАННОЕ", 11f,
                    if (on) C.GOLD_BRIGHT else C.TEXT_DIM).apply {
                    setPadding(0, dp(8), 0, 0)
                    setOnClickListener {
                        // remove returns false when the id was absent, so this one line turns the
                        // star on or off.
                        if (!favs.remove(t.id)) favs.add(t.id)
                        // A fresh copy of the set is stored, then the list re-renders to show the
                        // new star.
                        prefs().edit().putStringSet("fav", HashSet(favs)).apply()
                        render()
                    }
                })
            }
        }
        // This is reached when every category was skipped.
        if (box.childCount == 0) box.addView(UI.label(this, "Ничего не найдено.", 13f, C.TEXT_DIM).apply { setPadding(0, dp(20), 0, 0) })
    }

    private fun showTerm(t: Term) {
        // Empty parts drop out, giving for example «category · № 5 · type», or just the category
        // when meta is empty.
        val sub = listOf(GlossaryData.shortCategory(t.category), meta(t)).filter { it.isNotEmpty() }.joinToString(" · ")
        val col = UI.page(this, t.title, sub, 3, true)
        if (GlossaryData.isAuthor(t)) col.addView(heading("◆ АВТОРСКИЙ ТЕРМИН ЛАБОРАТОРИИ"))
        for (p in t.paragraphs) col.addView(UI.label(this, p, 14f, C.TEXT).apply {
            setPadding(0, dp(14), 0, 0); setLineSpacing(0f, 1.2f) })
        if (t.plain.isNotEmpty()) {
            col.addView(heading("ПРОСТЫМИ СЛОВАМИ"))
            col.addView(UI.label(this, t.plain, 14f, C.CYAN).apply { setPadding(0, dp(6), 0, 0) })
        }
        // Related ids with no matching term are dropped; the heading appears only if at least one
        // remains.
        val related = t.related.mapNotNull { GlossaryData.byId(it) }
        if (related.isNotEmpty()) col.addView(heading("СВЯЗАННЫЕ ТЕРМИНЫ"))
        for (r in related) UI.card(this, col, r.title, GlossaryData.shortCategory(r.category), C.NEON) { open(r) }
        UI.stagger(col)
    }

    private fun heading(text: String) = UI.label(this, text.uppercase(), 11f, C.GOLD_BRIGHT, orbitron = true,
        spacing = 0.2f).apply { setPadding(0, dp(20), 0, 0) }

    /**
     * Number 7 with type X gives «№ 7 · X»; with both null the result is empty.
     */
    private fun meta(t: Term) = listOfNotNull(t.number?.let { "№ $it" }, t.type).joinToString(" · ")

    /**
     * Each open stacks a new GlossaryActivity, so back returns to the previous term or to the
     * list.
     */
    private fun open(t: Term) = startActivity(Intent(this, GlossaryActivity::class.java).putExtra("id", t.id))
}
