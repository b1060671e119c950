/*
 * Puts the NFC adapter into reader mode while an activity is in the foreground, and sends the ID
 * of each newly scanned NFC-A or NFC-B tag to TagViewer. The constructor builds the default
 * callback. setReaderActivity supplies the activity that callback launches from, and onResume and
 * onPause turn reader mode on and off for that activity, so setReaderActivity has to be called
 * first. A shared timestamp makes the callback drop scans that arrive within two seconds of the
 * previous scan. Two private helpers either log a tag's NDEF records or format an unformatted tag
 * read-only.
 */
package se.drarezo.pager.tags;

import android.app.Activity;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import javax.inject.Inject;

import se.drarezo.utils.logging.IBxoLog;

public class ForegroundTagReader {
    private static final String TAG = "NfcTagReader";
    /**
     * Elapsed-realtime milliseconds of the most recent scan, whether it was accepted or ignored.
     * It starts at 0, so any scan after the first two seconds of uptime gets through.
     */
    private long lastTagSeen = 0;

    private final NfcManager nfcManager;
    private final IBxoLog bxoLog;

    /**
     * Stays null below KitKat, where onResume and onPause return before they use it.
     */
    private NfcAdapter.ReaderCallback readerCallback;
    private Activity readerActivity;

    @Inject
    public ForegroundTagReader(NfcManager nfcManager, IBxoLog bxoLog) {
        this.nfcManager = nfcManager;
        this.bxoLog = bxoLog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            readerCallback = tag -> {
                // The window restarts on every scan because lastTagSeen is updated on both
                // branches. If a scan at 10000 ms is accepted, a scan at 11500 is ignored and
                // moves the mark to 11500. A scan at 13000 is then still ignored, since 13000 is
                // not above 13500. Only a gap of more than 2000 ms since the last scan starts
                // TagViewer.
                if (SystemClock.elapsedRealtime() > (lastTagSeen + 2000)) {
                    bxoLog.log(Log.VERBOSE, TAG, "Tag discovered while Pager is visible.");

                    // Hand the scanned tag over to TagViewer
                    Intent intent = new Intent();
                    intent.setAction("se.drarezo.pager.ACTION_TAG_SCANNED");
                    // Only the tag's raw ID bytes travel in the extra, not the Tag object.
                    intent.putExtra("tagId", tag.getId());
                    // readerActivity is the context for this explicit intent, so it has to be set
                    // before any tag arrives.
                    intent.setClass(readerActivity, TagViewer.class);
                    readerActivity.startActivity(intent);
                } else {
                    bxoLog.log(Log.VERBOSE, TAG, "Repeated tag scan ignored.");
                }

                lastTagSeen = SystemClock.elapsedRealtime();
            };
        }
    }

    /**
     * The same activity launches TagViewer and is passed as the owner to enableReaderMode and
     * disableReaderMode.
     */
    public void setReaderActivity(Activity readerActivity) {
        this.readerActivity = readerActivity;
    }

    /**
     * Only affects the next onResume; a reader mode that is already on keeps its old callback
     * until it is enabled again.
     */
    public void setReaderCallback(NfcAdapter.ReaderCallback readerCallback) {
        this.readerCallback = readerCallback;
    }

    public void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)// KitKat or higher required to use enableReaderMode().
            return;
        try {
            Log.d(TAG, "Enabling reader mode.");
            // Polls only for NFC-A and NFC-B tags and passes no extras Bundle. Any exception is
            // caught, logged and sent to Crashlytics, including the one thrown when
            // getDefaultAdapter returns null on hardware without NFC.
            nfcManager.getDefaultAdapter().enableReaderMode(readerActivity, readerCallback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B, null);
        } catch (Exception e) {
            bxoLog.log(Log.WARN, TAG, "Failed to enable reader mode. " + e.toString());
            Crashlytics.log("Failed to enable reader mode.");
            Crashlytics.logException(e);
        }
    }

    public void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)// KitKat or higher required to use enableReaderMode().
            return;
        try {
            Log.d(TAG, "Disabling reader mode.");
            // Uses the same activity as onResume. A failure here goes only to Crashlytics, not to
            // bxoLog.
            nfcManager.getDefaultAdapter().disableReaderMode(readerActivity);
        } catch (Exception e) {
            Crashlytics.log("Failed to disable reader mode.");
            Crashlytics.logException(e);
        }
    }

    /**
     * Prepares the tag for use with a Pager application
     */
    private void prepareTag(Tag tag) {
        // First, list all the tech supported by the tag
        for (String tech : tag.getTechList()) {
            Log.d(TAG, "Tag supports: " + tech);
        }

        // Now read the tag
        Ndef ndef = Ndef.get(tag);
        // A tag without NDEF support is handed to formatTag instead of being read, and the method
        // returns after that attempt whatever its outcome.
        if (ndef == null) {
            Log.d(TAG, "No NDEF record on tag, attempting to format.");
            try {
                formatTag(tag);
            } catch (Exception e) {
                Log.e(TAG, "Exception while formatting tag", e);
            }
            return;
        }
        try {
            ndef.connect();
            Log.d(TAG, "Connected to tag");
            for (NdefRecord record : ndef.getNdefMessage().getRecords()) {
                Log.d(TAG, record.toString());
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException while connecting to tag", e);
        } catch (FormatException e) {
            Log.e(TAG, "Failed to format tag", e);
        } finally {
            // Closing in finally releases the connection whether the read succeeded or threw.
            try {
                ndef.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException while closing Ndef Tag", e);
            }
        }
    }

    /**
     * Leverages the NdefFormatable interface to format the tag read-only with a URI record
     * and an application record
     *
     * @param tag The Tag to Format
     */
    private void formatTag(Tag tag) {
        NdefFormatable formatable = NdefFormatable.get(tag);
        // A null here means the tag cannot be formatted, so nothing is written to it.
        if (formatable == null) {
            Log.d(TAG, "Tag is not NDEF formatable.");
            return;
        }
        try {
            // Connecting has to come before formatReadOnly. Failures from either step are logged,
            // not thrown.
            formatable.connect();
            Log.d(TAG, "Connected to tag");
            // formatReadOnly leaves the tag permanently unwritable. The Android application record
            // makes the system open se.drarezo.pager for this tag.
            formatable.formatReadOnly(new NdefMessage(new NdefRecord[]{
                    NdefRecord.createUri("http://nfc.tagvendor.example/pager"),
                    NdefRecord.createApplicationRecord("se.drarezo.pager")
            }));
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
