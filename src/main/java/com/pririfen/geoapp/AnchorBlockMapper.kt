/*
 * A Regex.replace transform that returns the marker, two spaces, then the whole match
 * (groupValues[0]) unchanged.
 */
package com.pririfen.geoapp

// Puts an [ANCHOR:id] marker paragraph in front of the matched element.
internal class AnchorBlockMapper(private val id: String) : (MatchResult) -> CharSequence {
    override fun invoke(mm: MatchResult): CharSequence = "<p>[ANCHOR:$id]</p>  ${mm.groupValues[0]}"
}
