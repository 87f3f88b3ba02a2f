/*
 * Produces a pair of cleaned link text (group 2) and raw target (group 1), with the text first.
 */
package com.pririfen.geoapp

internal class AnchorItemMapper(private val activity: BlogArticleActivity) : (MatchResult) -> Pair<String, String> {
    override fun invoke(it: MatchResult) =
        activity.clean(it.groupValues[2]) to it.groupValues[1]
}
