/*
 * Compares only the first values, so pairs with equal first values count as equal; a null argument
 * throws.
 */
package com.pririfen.geoapp

// Orders pairs by their Int first component.
class FirstIntComparator : Comparator<Pair<Int, *>> {
    override fun compare(a: Pair<Int, *>, b: Pair<Int, *>): Int = compareValues(a.first, b.first)
}
