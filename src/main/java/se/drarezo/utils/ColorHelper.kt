/*
 * Shifts each RGB channel of a packed color up or down by one amount, clamping it to 0–255 and
 * always returning full alpha.
 */
package se.drarezo.utils

object ColorHelper {
    fun brighten(color: Int, amount: Int): Int {
        val r = (color and 0x00FF0000 shr 16) + amount
        val g = (color and 0x0000FF00 shr 8) + amount
        val b = (color and 0x000000FF) + amount
        // Input alpha is dropped, so brighten(0xFF80F010, 0x20) gives 0xFFA0FF30, with green
        // clamped at 0xFF.
        return 255 shl 24 or
            ((if (r > 255) 255 else r) shl 16) or
            ((if (g > 255) 255 else g) shl 8) or
            if (b > 255) 255 else b
    }

    fun darken(color: Int, amount: Int): Int {
        val r = (color and 0x00FF0000 shr 16) - amount
        val g = (color and 0x0000FF00 shr 8) - amount
        val b = (color and 0x000000FF) - amount
        return 255 shl 24 or
            ((if (r < 0) 0 else r) shl 16) or
            ((if (g < 0) 0 else g) shl 8) or
            if (b < 0) 0 else b
    }
}
