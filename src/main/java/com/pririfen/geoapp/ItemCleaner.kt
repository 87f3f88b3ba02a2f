/*
 * ChecklistReplacer uses this to turn each <li> match's group 1 into cleaned text.
 */
package com.pririfen.geoapp

internal class ItemCleaner(private val activity: BlogArticleActivity) : (MatchResult) -> String {
    override fun invoke(it: MatchResult) = activity.clean(it.groupValues[1])
}
