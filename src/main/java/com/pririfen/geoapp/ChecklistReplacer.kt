/*
 * Extracts list items lazily through ItemCleaner and NonEmptyItem, stores the list in checklists
 * and returns a numbered marker.
 */
package com.pririfen.geoapp

// CHECKLIST token: the cleaned, non-empty <li> items of a list.
internal class ChecklistReplacer(
    private val checklists: ArrayList<List<String>>,
    private val activity: BlogArticleActivity
) : (String, String) -> String? {
    override fun invoke(inner: String, s: String): String? {
        // The lazy .*? makes each item stop at the first following </li>, and DOT_MATCHES_ALL lets
        // items span several lines.
        val items = Regex("<li[^>]*>(.*?)</li>", RegexOption.DOT_MATCHES_ALL)
            .findAll(inner)
            .map(ItemCleaner(activity))
            .filter(NonEmptyItem)
            .toList()
        // A list whose items all clean to empty also returns null, so the block stays unchanged.
        if (items.isEmpty()) return null
        val idx = checklists.size
        checklists.add(items)
        return "<p>[CHECKLIST:$idx]</p>"
    }
}
