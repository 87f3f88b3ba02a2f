/*
 * Compares only the first values, so pairs with equal first values count as equal; a null argument
 * throws.
 */
package com.pririfen.geoapp

// Orders pairs by their Int first component.
class FirstIntComparator<T> : Comparator<Pair<Int, *>> {
    override fun compare(o: Pair<Int, *>?, pair: Pair<Int, *>?): Int = compareValues(o!!.first, pair!!.first)
}
