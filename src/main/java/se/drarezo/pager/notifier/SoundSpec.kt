/*
 * Holds how a notification sound should play: file name, volume, repeat count and delay. parse()
 * builds one from a comma-separated string and falls back to a default of file "internal", volume
 * 9, repeat 1, delay 1000 when the string is null or bad. equals and hashCode compare all four
 * fields.
 */
package se.drarezo.pager.notifier

import android.util.Log

class SoundSpec(val filename: String, val volume: Int, val repeat: Int, val delay: Int) {
    override fun toString(): String {
        return "file=" + filename + ", repeat=" + repeat + ", delay=" + delay
    }

    /**
     * Uses the same four fields as equals, so equal specs have equal hashes. toString leaves out
     * volume.
     */
    override fun hashCode(): Int {
        var result = filename.hashCode()
        result = 31 * result + volume
        result = 31 * result + repeat
        result = 31 * result + delay
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val soundSpec = other as SoundSpec
        if (volume != soundSpec.volume) return false
        return if (repeat != soundSpec.repeat) false else delay == soundSpec.delay && filename == soundSpec.filename
    }

    companion object {
        private const val TAG = "SoundSpec"
        /**
         * Any bad input yields the default instead of throwing. That covers a null string, a part
         * count other than 3 or 4, or a number that does not parse, such as " 5" with a space,
         * since parts are not trimmed.
         */
        fun parse(soundSpecString: String?): SoundSpec {
            val defaultSpec = SoundSpec("internal", 9, 1, 1000)
            if (soundSpecString == null) {
                Log.w(TAG, "Sound specification was null, using defaults.")
                return defaultSpec
            }
            return try {
                val parts = soundSpecString.split(",").toTypedArray()
                when {
                    // Four parts are filename,volume,repeat,delay, so "bell.mp3,5,2,500" becomes
                    // file bell.mp3, volume 5, repeat 2, delay 500.
                    parts.size == 4 -> {
                        SoundSpec(parts[0], parts[1].toInt(), parts[2].toInt(), parts[3].toInt())
                    }
                    // Three parts come in a different order, repeat,volume,filename, with delay
                    // fixed at 1000. For example "2,5,bell.mp3" becomes file bell.mp3, volume 5,
                    // repeat 2, delay 1000.
                    parts.size == 3 -> {
                        SoundSpec(parts[2], parts[1].toInt(), parts[0].toInt(), 1000)
                    }
                    else -> {
                        throw Exception("Wrong number of parts")
                    }
                }
            } catch (ex: Exception) {
                Log.w(TAG, "Incorrect sound specification using defaults.", ex)
                defaultSpec
            }
        }
    }
}
