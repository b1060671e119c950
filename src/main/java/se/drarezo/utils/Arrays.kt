/*
 * Small byte-array helpers.
 */
package se.drarezo.utils

object Arrays {
    /**
     * Little-endian order puts bits 8i to 8i+7 in byte i, so 0x01020304 becomes [4, 3, 2, 1].
     */
    fun intToByteArray(integer: Int): ByteArray {
        val nb = ByteArray(4)
        for (i in 0..3) {
            nb[i] = (integer shr 8 * i and 0xFF).toByte()
        }
        return nb
    }

    /**
     * Linear scan that returns false for an empty array.
     */
    fun contains(haystack: ByteArray, needle: Byte): Boolean {
        for (e in haystack) {
            if (e == needle) return true
        }
        return false
    }
}
