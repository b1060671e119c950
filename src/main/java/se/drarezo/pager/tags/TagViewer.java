package se.drarezo.pager.tags;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.analytics.EventReportingService;
import se.drarezo.pager.client.PagerService;
import se.drarezo.pager.client.RpcClient;
import se.drarezo.pager.databinding.ActivityTagViewerBinding;
import se.drarezo.pager.ui.AbstractPagerActivity;
import se.drarezo.pager.ui.impl.ScheduleVisitActivity;
import se.drarezo.utils.StringsKt;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Acts on a scanned tag, handed over by ForegroundTagReader (byte[] extra "tagId") or by the
 * system's NFC dispatch. A SecTag goes to the SecTag login, an action tag from the tag database
 * runs its action and any other tag just shows its serial.
 */
public class TagViewer extends AbstractPagerActivity {
    private static final String TAG = "TagViewer";

    @Inject
    protected RpcClient rpcClient;
    @Inject
    protected Vibrator vibrator;
    @Inject
    protected TagDatabase tagDataProvider;
    @Inject
    protected TagRepeatBlocker repeatBlocker;
    @Inject
    protected SecTagCommunicator tagCommunicator;
    @Inject
    protected IBxoLog log;

    @Override
    protected void onCustomCreate(Bundle savedInstanceState) {
        ((PagerApplication) getApplication()).component().inject(this);
        ActivityTagViewerBinding binding = ActivityTagViewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        byte[] tagId = intent.getByteArrayExtra("tagId");
        if (tagId == null) {
            tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
        }
        if (tagId == null) {
            finish();
            return;
        }
        // Upper-case hex, the form the tag database ids take.
        String serial = StringsKt.bytesToHexString(tagId);
        binding.TagViewerTagIdTextView.setText(serial);

        // The same serial within 2 s of the last one is dropped.
        if (repeatBlocker.isBlocked(serial)) {
            log.log(Log.VERBOSE, TAG, "Repeated tag scan ignored.");
            finish();
            return;
        }
        repeatBlocker.block(serial);
        vibrator.vibrate(200);

        // Only the system's NDEF dispatch carries the Tag and its messages, so a SecTag scanned
        // through ForegroundTagReader is looked up in the tag database like any other tag.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (tag != null && messages != null) {
            for (Parcelable message : messages) {
                SecTagData secTagData = tagCommunicator.tryGetSecTagData((NdefMessage) message);
                if (secTagData != null) {
                    Intent login = new Intent(this, SecTagLoginPromptActivity.class);
                    login.putExtra(NfcAdapter.EXTRA_TAG, tag);
                    login.putExtra(SecTagLoginPromptActivity.Companion.getEXTRA_TAG_DATA(), secTagData);
                    startActivity(login);
                    finish();
                    return;
                }
            }
        }

        TagData tagData = tagDataProvider.findTag(serial);
        if (tagData == null) {
            log.log(Log.INFO, TAG, "Unknown tag scanned: " + serial);
            return;
        }
        log.log(Log.INFO, TAG, "Action tag scanned: " + tagData);
        EventReportingService eventReportingService = new EventReportingService(this);
        // The scan method is the action of the intent that brought the tag.
        eventReportingService.reportTagScanned(tagData.getActionType(), intent.getAction());

        if (tagData instanceof UserTagData) {
            UserTagData user = (UserTagData) tagData;
            Intent login = new Intent(this, PagerService.class);
            login.putExtra("command", PagerService.MENU_COMMAND);
            login.putExtra("menuCommand", "LOGIN");
            login.putExtra("user", user.getUsername());
            login.putExtra("password", user.getPassword());
            startService(login);
            eventReportingService.reportUserLogin(true);
            finish();
        } else if (tagData instanceof CheckInTagData) {
            // Opens the target's visit, where its actions are started and finished.
            Intent visit = new Intent(this, ScheduleVisitActivity.class);
            visit.putExtra("targetId", ((CheckInTagData) tagData).getTargetId());
            startActivity(visit);
            finish();
        } else {
            // No presence call is named in the client, so the tag is only shown.
            binding.TagViewerTagIdTextView.setText(tagData.toString());
        }
    }
}
