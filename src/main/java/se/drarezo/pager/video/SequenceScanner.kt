/*
 * Searches successive byte chunks for a fixed byte sequence, keeping partial-match progress in
 * match between scan calls so a sequence split across chunks is still found. On a full match scan
 * calls the callback and returns the next index; with a capture stream, bytes outside the match
 * are copied to it, including withheld prefixes that proved false starts.
 */
package se.drarezo.pager.video

import java.io.OutputStream
import java.nio.charset.Charset

class SequenceScanner {
    private val sequence: ByteArray
    private val captureStream: OutputStream?

    private var callback: ICallback? = null
    private var match = 0

    fun setCallback(cb: ICallback) {
        this.callback = cb
    }

    constructor(sequence: String, charset: Charset) {
        this.sequence = sequence.toByteArray(charset)
        this.captureStream = null
    }

    constructor(sequence: String, charset: Charset, captureStream: OutputStream, callback: ICallback) {
        this.callback = callback
        this.sequence = sequence.toByteArray(charset)
        this.captureStream = captureStream
    }

    constructor(sequence: String, charset: Charset, callback: ICallback) {
        this.callback = callback
        this.sequence = sequence.toByteArray(charset)
        this.captureStream = null
    }

    @Throws(Exception::class)
    fun scan(data: ByteArray, start: Int, len: Int): Int {
        var pos = start
        // len is an end index, not a count from start.
        while (pos < len) {
            if (data[pos] == sequence[match]) {
                match++
                if (sequence.size == match) {
                    match = 0
                    callback!!.onMatch(pos)

                    // match is already reset, so the caller can resume scanning at this index.
                    return pos + 1
                }
            } else {
                // Matched prefix bytes were withheld from the capture stream, so they are written
                // once the partial match breaks.
                if (captureStream != null && match > 0) {
                    for (i in 0 until match) {
                        captureStream.write(sequence[i].toInt())
                    }
                }

                match = 0

                if (data[pos] == sequence[0]) {
                    match = 1

                    if (sequence.size == 1) {
                        return pos
                    }
                } else {
                    captureStream?.write(data[pos].toInt())
                }
            }

            pos++
        }

        // No complete match in range; match keeps partial progress for the next call.
        return len
    }

    interface ICallback {
        @Throws(Exception::class)
        fun onMatch(pos: Int)
    }
}
