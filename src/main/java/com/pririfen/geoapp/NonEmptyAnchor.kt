/*
 * Tests only the cleaned text component, so an item with an empty target still passes.
 */
package com.pririfen.geoapp

// Keeps only the anchor items whose cleaned text is non-empty.
internal object NonEmptyAnchor : (Pair<String, String>) -> Boolean {
    override fun invoke(it: Pair<String, String>) = it.first.isNotEmpty()
}
