/*
 * Filter predicate that keeps only strings with at least one character; whitespace-only strings
 * pass.
 */
package com.pririfen.geoapp

internal object NonEmptyParagraph : (String) -> Boolean {
    override fun invoke(it: String) = it.isNotEmpty()
}
