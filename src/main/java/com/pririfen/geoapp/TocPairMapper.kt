/*
 * Builds a trimmed key/value pair from groups 1 and 2, dropping one trailing colon from the key.
 */
package com.pririfen.geoapp

internal object TocPairMapper : (MatchResult) -> Pair<String, String> {
    override fun invoke(it: MatchResult) =
        it.groupValues[1].trim().removeSuffix(":") to it.groupValues[2].trim()
}
