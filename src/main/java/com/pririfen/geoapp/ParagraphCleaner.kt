/*
 * Maps a match to its group 1 passed through the activity's clean method.
 */
package com.pririfen.geoapp

internal class ParagraphCleaner(private val activity: BlogArticleActivity) : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = activity.clean(it.groupValues[1])
}
