package standin

import android.nfc.ErrorCodes
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.TagTechnology
import android.os.Bundle

/**
 * Stand-in for an NFC tag (a device): an NFC-A tag with writable NDEF memory, reached through the tag service the
 * phone's NFC stack gives each Tag. [scan] holds it to the reader and gives the Tag a scan hands over; reads and
 * writes through that Tag reach the tag's memory while it stays in the field and until the next scan.
 */
class NfcTag(val id: ByteArray, @Volatile var message: NdefMessage? = null) : INfcTag.Default() {
    @Volatile private var handle = 0
    /** False once the tag is taken out of the field. */
    @Volatile var inField = false

    fun scan(): Tag {
        inField = true
        val ndef = Bundle().apply {
            putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 868)
            putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE)
            putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2)
            putParcelable(Ndef.EXTRA_NDEF_MSG, message)
        }
        // Robolectric's BasicTagTechnology shadow connects without marking the Tag, so it comes connected to NDEF.
        return Tag(id, intArrayOf(TagTechnology.NFC_A, TagTechnology.NDEF), arrayOf(Bundle(), ndef), ++handle, 0, this)
            .apply { setConnectedTechnology(TagTechnology.NDEF) }
    }

    private fun reached(h: Int) = inField && h == handle
    private fun result(h: Int) = if (reached(h)) ErrorCodes.SUCCESS else ErrorCodes.ERROR_IO
    override fun connect(h: Int, tech: Int) = result(h)
    override fun reconnect(h: Int) = result(h)
    override fun isPresent(h: Int) = reached(h)
    override fun isNdef(h: Int) = reached(h)
    override fun ndefIsWritable(h: Int) = reached(h)
    override fun ndefRead(h: Int) = if (reached(h)) message else null
    override fun ndefWrite(h: Int, msg: NdefMessage) = result(h).also { if (it == ErrorCodes.SUCCESS) message = msg }
    override fun isTagUpToDate(cookie: Long) = true
}
