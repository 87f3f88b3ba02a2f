/*
 * Stores items in tocs and returns a [TOC:n] marker, like TocBlockReplacer. It decides on a block
 * by counting how many of its list items are anchors.
 */
package com.pririfen.geoapp

// TOC (fallback): a list that is mostly anchor links. Requires at least 3
// anchor items and ≥80% of <li> items to be anchors.
internal class TocCountReplacer(
    private val anchorItems: (String) -> List<Pair<String, String>>,
    private val tocs: ArrayList<List<Pair<String, String>>>
) : (String, String) -> String? {
    override fun invoke(inner: String, s: String): String? {
        val items = anchorItems(inner)
        val total = Regex("<li[^>]*>").findAll(inner).count()
        // The 80% test uses integers. Four anchors among five items passes (40 vs 40), while three
        // among five fails (30 < 40). A block with no <li> at all returns null.
        if (items.size < 3 || total == 0 || items.size * 10 < total * 8) return null
        val idx = tocs.size
        tocs.add(items)
        return "<p>[TOC:$idx]</p>"
    }
}
