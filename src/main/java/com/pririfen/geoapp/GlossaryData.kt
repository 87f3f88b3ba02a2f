/*
 * Reads the glossary terms from a JSON asset once, keeps them for the whole process, and builds an
 * id lookup map from the same list. load must run before terms, categories or termOfDay are used,
 * since terms is lateinit; byId alone returns null if called earlier.
 */
package com.pririfen.geoapp

import android.content.Context
import org.json.JSONObject
import java.util.Calendar

/** Словарь терминов из assets/glossary.json с индексом по id. */
object GlossaryData {
    lateinit var terms: List<Term>
        private set
    private lateinit var index: Map<String, Term>

    fun load(ctx: Context) {
        // Repeat calls return at once, so every screen may call load without re-reading the asset.
        if (::terms.isInitialized) return
        val raw = ctx.assets.open("glossary.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        val arr = JSONObject(raw).getJSONArray("terms")
        val list = ArrayList<Term>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val paras = ArrayList<String>()
            val pa = o.getJSONArray("paragraphs")
            for (j in 0 until pa.length()) paras.add(pa.getString(j))
            val rel = ArrayList<String>()
            // related and plain are optional and default to empty; the other keys must be present
            // or the JSON getters throw.
            if (o.has("related") && !o.isNull("related")) {
                val ra = o.getJSONArray("related")
                for (j in 0 until ra.length()) rel.add(ra.getString(j))
            }
            list.add(
                Term(
                    id = o.getString("id"),
                    category = o.getString("category"),
                    number = if (o.isNull("number")) null else o.getInt("number"),
                    title = o.getString("title"),
                    type = if (o.isNull("type")) null else o.getString("type"),
                    paragraphs = paras,
                    related = rel,
                    plain = if (o.has("plain") && !o.isNull("plain")) o.getString("plain")
                            else "",
                )
            )
        }
        terms = list
        // With duplicate ids, associateBy keeps the last term for that id while terms keeps both.
        index = list.associateBy { it.id }
    }

    fun byId(id: String): Term? = if (::index.isInitialized) index[id] else null
    fun categories(): List<String> = terms.map { it.category }.distinct()
    /**
     * Day of year modulo list size keeps one term all day: with 88 terms, day 200 gives index 24.
     */
    fun termOfDay(): Term = terms[Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % terms.size]

    /**
     * A null type reads as an empty string, so it never counts as authored.
     */
    fun isAuthor(t: Term) = t.type.orEmpty().contains("авторск", ignoreCase = true)

    fun shortCategory(c: String): String = when {
        c.startsWith("GEO") -> "GEO и AI-поиск"
        c.startsWith("SEO") -> "SEO и контент"
        c.startsWith("Технологии") -> "Технологии"
        c.startsWith("Источники") -> "Источники"
        c.startsWith("Локальная") -> "Локальная видимость"
        c.startsWith("Промпт") -> "Промпт-инжиниринг"
        c.startsWith("Термины") -> "Лаборатория"
        c.startsWith("Метрики") -> "Метрики"
        else -> c
    }
}
