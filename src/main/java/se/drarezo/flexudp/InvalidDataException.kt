/*
 * Holds the bytes that could not be parsed and the offset where parsing failed. toString shows
 * that offset followed by at most the first 30 bytes as two-digit hex.
 */
package se.drarezo.flexudp

class InvalidDataException(val data: ByteArray, private val index: Int) : Exception() {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("InvalidDataException @")
        sb.append(index)
        sb.append(" {")
        var i = 0
        while (i < data.size && i < 30) {
            sb.append(String.format(" %02x", data[i].toInt() and 0xff))
            i++
        }
        sb.append(" }")
        return sb.toString()
    }

    companion object {
        private const val serialVersionUID = 1L
    }

}
