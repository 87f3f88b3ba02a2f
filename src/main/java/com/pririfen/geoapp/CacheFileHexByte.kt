/*
 * Formats one byte as exactly two lowercase hex digits; -1 becomes ff.
 */
package com.pririfen.geoapp

internal object CacheFileHexByte : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
