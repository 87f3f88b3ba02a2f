/*
 * Builds the marker from the full element text, not from the inner content.
 */
package com.pririfen.geoapp

// WID token keyed by the element's "-widget" id, or "x" when there is none.
internal object WidgetIdReplacer : (String, String) -> String {
    override fun invoke(inner: String, full: String): String {
        // The id keeps only lowercase letters, digits and hyphens before "-widget";
        // id="calc-widget" gives [WID:calc].
        val id = Regex("id=\"([a-z0-9\\-]+)-widget").find(full)?.groupValues?.get(1) ?: "x"
        return "<p>[WID:$id]</p>"
    }
}
