/*
 * Renders a byte as two lowercase hex digits, treating negatives as unsigned, so -128 becomes 80.
 */
package com.pririfen.geoapp

internal object StateKeyHexByte : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
