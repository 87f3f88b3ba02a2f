/*
 * Stores the anchor items from the injected extractor in the shared tocs list. It returns a
 * [TOC:n] marker whose n is that list position.
 */
package com.pririfen.geoapp

// TOC token: only emitted when at least 2 anchor items were found;
// otherwise the block is left as it is by returning null.
internal class TocBlockReplacer(
    private val anchorItems: (String) -> List<Pair<String, String>>,
    private val tocs: ArrayList<List<Pair<String, String>>>
) : (String, String) -> String? {
    override fun invoke(inner: String, s: String): String? {
        val items = anchorItems(inner)
        if (items.size < 2) return null
        // If tocs already holds one list, this gives index 1 and marker [TOC:1].
        val idx = tocs.size
        tocs.add(items)
        return "<p>[TOC:$idx]</p>"
    }
}
