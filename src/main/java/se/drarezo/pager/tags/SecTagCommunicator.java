/*
 * Reads and writes secure-tag data stored as a MIME record of type application/x-pager inside an
 * NDEF message. readTag connects to a tag and passes its message to tryGetSecTagData, which
 * deserializes the first matching record. writeTag serializes data into a message holding that
 * record plus an Android application record. It writes the message directly or, if that fails, by
 * formatting the tag. generateSecret supplies random 16-byte secrets. Tag I/O and format errors
 * are logged, after which null or nothing is returned instead of an exception.
 */
package se.drarezo.pager.tags;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

import javax.inject.Inject;

import se.drarezo.utils.StringsKt;

public class SecTagCommunicator {
    private static final String TAG = "SecTagComm";
    private static final String MIME_TYPE = "application/x-pager";

    @Inject
    public SecTagCommunicator() {
    }

    /**
     * Generates and returns a 128-bit (16 byte) secret for communicating with a SecTag
     */
    public byte[] generateSecret() {
        // Each call returns a new array, so callers may keep or change it freely.
        SecureRandom rng = new SecureRandom();
        byte[] token = new byte[128 / 8];
        rng.nextBytes(token);
        return token;
    }

    public SecTagData tryGetSecTagData(NdefMessage ndefMessage) {
        // Below KitKat this always returns null. Records are checked in order, and only the first
        // whose MIME type equals MIME_TYPE is deserialized, with its record ID as a hex string for
        // the second argument. Other records are just logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (NdefRecord r : ndefMessage.getRecords()) {
                if (MIME_TYPE.equals(r.toMimeType())) {
                    return SecTagSerializerKt.deserializeTagData(r.getPayload(), StringsKt.bytesToHexString(r.getId()));
                } else {
                    Log.d(TAG, r.toString());
                }
            }
        }
        return null;
    }

    /**
     * Reads the tag and returns the tag data for the secure tag
     */
    public SecTagData readTag(Tag tag) {
        // Now read the tag
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            Log.d(TAG, "No NDEF record found on tag");
            return null;
        }
        try {
            ndef.connect();
            Log.d(TAG, "Connected to tag");
            NdefMessage msg = ndef.getNdefMessage();
            // An empty tag yields a null message, which is returned as null rather than passed to
            // tryGetSecTagData.
            if (msg == null)
                return null;
            return tryGetSecTagData(msg);
        } catch (IOException e) {
            Log.e(TAG, "IOException while connecting to tag", e);
        } catch (FormatException e) {
            Log.e(TAG, "Failed to read tag", e);
        } finally {
            // This close also runs after the returns inside the try block.
            try {
                ndef.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException while closing Ndef Tag", e);
            }
        }
        // Reached only when reading threw an IOException or FormatException.
        return null;
    }

    /**
     * Builds the one message that both write paths in writeTag use.
     */
    private NdefMessage createNdefMessage(SecTagData tagData) {
        // The application record keeps Android sending this tag to se.drarezo.pager. tryGetSecTagData
        // finds the MIME record at any position.
        return new NdefMessage(new NdefRecord[]{
                NdefRecord.createMime(MIME_TYPE, SecTagSerializerKt.serializeTagData(tagData)),
                NdefRecord.createApplicationRecord("se.drarezo.pager")
        });
    }

    /**
     * Writes the tag data to the secure tag
     */
    public void writeTag(Tag tag, SecTagData tagData) {
        // First try to write directly (no formatting)
        Ndef ndef = Ndef.get(tag);
        // On success the return skips the formatting path, after finally has closed the
        // connection. A failed write falls through to the NdefFormatable attempt below.
        if (ndef != null) {
            try {
                ndef.connect();
                Log.d(TAG, "Connected to tag");
                ndef.writeNdefMessage(createNdefMessage(tagData));
                Log.d(TAG, "Wrote to tag");
                return;
            } catch (IOException e) {
                Log.e(TAG, "IOException while connecting to tag", e);
            } catch (FormatException e) {
                Log.e(TAG, "Failed to write to tag", e);
            } finally {
                try {
                    ndef.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException while closing Ndef Tag", e);
                }
            }
        }
        // NDEF write failed for some reason, maybe we need to format first?
        NdefFormatable formatable = NdefFormatable.get(tag);
        // A tag that is neither NDEF nor formatable is left unchanged, with only a log line.
        // Because errors are logged and not thrown, the caller cannot tell whether any write
        // happened.
        if (formatable == null) {
            Log.d(TAG, "Tag is not NDEF formatable.");
            return;
        }
        try {
            formatable.connect();
            Log.d(TAG, "Connected to tag");
            // format, unlike the formatReadOnly used in ForegroundTagReader, leaves the tag
            // writable so it can be written again later.
            formatable.format(createNdefMessage(tagData));
            Log.d(TAG, "Formatted tag");
        } catch (IOException e) {
            Log.e(TAG, "IOException while connecting to tag", e);
        } catch (FormatException e) {
            Log.e(TAG, "Failed to format tag", e);
        } finally {
            try {
                formatable.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException while closing Ndef Tag", e);
            }
        }
    }
}
