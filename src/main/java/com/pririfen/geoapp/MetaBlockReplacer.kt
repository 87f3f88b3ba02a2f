/*
 * Collects key/value metadata from an HTML block into the shared metas list and returns a marker
 * whose number indexes that list. A null result leaves the block unreplaced.
 */
package com.pririfen.geoapp

// META token: a block of <span>key</span><p>value</p> pairs. The pairs are
// stored in metas and the block is replaced by a [META:n] marker.
internal class MetaBlockReplacer(private val metas: ArrayList<List<Pair<String, String>>>) :
    (String, String) -> String? {
    override fun invoke(inner: String, s: String): String? {
        // Each span followed by a p becomes one pair through TocPairMapper. The span must have
        // non-empty text, and pairs keep their document order.
        val pairs =
            Regex("<span[^>]*>([^<]+)</span>\\s*<p[^>]*>([^<]*)</p>", RegexOption.DOT_MATCHES_ALL)
                .findAll(inner).map(TocPairMapper).toList()
        // Without at least one pair the block is not treated as metadata.
        if (pairs.isEmpty()) return null
        // The "Обновлено" line is matched separately and appended unless
        // a pair with the same key is already there.
        val updated = Regex(
            "<p[^>]*>\\s*<span[^>]*>([^<]*Обновлено[^<]*)</span>([^<]*)</p>",
            RegexOption.DOT_MATCHES_ALL
        ).find(inner)?.let {
            it.groupValues[1].trim().removeSuffix(":") to it.groupValues[2].trim()
        }
        val all = ArrayList(pairs)
        if (updated != null && all.none { it.first == updated.first }) all.add(updated)
        // The index is read before add, so it is the new entry's position. With two earlier blocks
        // stored, the marker is [META:2].
        val idx = metas.size
        metas.add(all)
        return "<p>[META:$idx]</p>"
    }
}
