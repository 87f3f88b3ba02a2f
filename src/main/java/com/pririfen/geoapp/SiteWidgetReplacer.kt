/*
 * Decides whether a block is a standalone form control, records its title in siteWidgets and
 * returns a marker that indexes it.
 */
package com.pririfen.geoapp

// SWIDGET token: a block with a native HTML control (button / input /
// select / textarea) that is not inside a -widget / -tool / table-wrapper
// element. Its h2/h3 heading (at least 4 chars) becomes the card title.
internal class SiteWidgetReplacer(
    private val siteWidgets: ArrayList<String>,
    private val activity: BlogArticleActivity
) : (String, String) -> String? {
    override fun invoke(inner: String, full: String): String? {
        // The \b means a tag name must end right after the control word, so a tag such as <buttons
        // does not count.
        val isWidget = Regex("<(button|input|select|textarea)\\b").containsMatchIn(inner)
        // This is a plain substring test on the full element, attributes included, so any
        // occurrence of these strings rejects the block.
        val wrapped = full.contains("-widget") || full.contains("-tool") || full.contains("table-wrapper")
        if (!isWidget || wrapped) return null
        // Only the first h2 or h3 is used, and its cleaned text becomes the title.
        val title = Regex("<h[23][^>]*>(.*?)</h[23]", RegexOption.DOT_MATCHES_ALL)
            .find(inner)?.let { activity.clean(it.groupValues[1]) } ?: ""
        // A missing heading yields "" and so returns null, as does a cleaned title of one to three
        // characters.
        if (title.length < 4) return null
        val idx = siteWidgets.size
        // The length check runs before the cut, so a stored title has 4 to 64 characters.
        siteWidgets.add(title.take(64))
        return "<p>[SWIDGET:$idx]</p>"
    }
}
