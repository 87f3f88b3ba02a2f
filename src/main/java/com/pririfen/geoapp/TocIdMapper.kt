/*
 * Returns capture group 1 of a match as it is, without trimming or cleaning.
 */
package com.pririfen.geoapp

internal object TocIdMapper : (MatchResult) -> String {
    override fun invoke(it: MatchResult) = it.groupValues[1]
}
