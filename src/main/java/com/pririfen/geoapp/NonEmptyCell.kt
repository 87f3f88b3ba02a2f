/*
 * Predicate that keeps non-empty strings; whitespace-only strings are not removed.
 */
package com.pririfen.geoapp

internal object NonEmptyCell : (String) -> Boolean {
    override fun invoke(it: String) = it.isNotEmpty()
}
