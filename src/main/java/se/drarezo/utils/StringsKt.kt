/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
@file:JvmName("StringsKt")

package se.drarezo.utils

fun bytesToHexString(input: ByteArray): String {
    val str = StringBuilder()
    for (index in input.indices) {
        // Masking undoes sign extension, so byte -1 becomes 255 and prints as FF.
        val eightBitInt = input[index].toInt() and 0xff
        str.append(String.format("%02X", eightBitInt))
    }
    return str.toString()
}

fun ubytesToHexString(input: UByteArray): String {
    val str = StringBuilder()
    for (stringByte in input) {
        val eightBit = stringByte
        val eightBitInt = (eightBit).toInt()
        str.append(String.format("%02X", eightBitInt and 0xff))
    }
    return str.toString()
}

fun hexStringToBytes(s: String): ByteArray {
    val len = s.length
    val data = ByteArray(len / 2)
    var i = 0
    // Reads characters in pairs, high nibble first: "0A1F" gives 0x0A and 0x1F. The input must
    // have an even length.
    while (i < len) {
        data[i / 2] = ((Character.digit(s[i], 16) shl 4)
                + Character.digit(s[i + 1], 16)).toByte()
        i += 2
    }
    return data
}
