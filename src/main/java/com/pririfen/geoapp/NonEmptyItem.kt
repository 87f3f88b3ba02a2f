/*
 * ChecklistReplacer uses this predicate to drop items that are empty after cleaning.
 */
package com.pririfen.geoapp

internal object NonEmptyItem : (String) -> Boolean {
    override fun invoke(it: String) = it.isNotEmpty()
}
