/*
 * Answers a profile request sent as an intent. It reads the stored keypad-lock flag and posts it
 * back in a Message to the Messenger the caller put in the intent. Dependencies are injected in
 * onCreate, so prefs is set before any intent reaches onHandleIntent on the worker thread. Intents
 * with any other action get no reply.
 */
package se.drarezo.pager.client;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;

public class ManagementDataProviderIntentService extends IntentService {

    private static final String TAG = "ManagementProvider";

    public static final String ACTION_RETRIEVE_PROFILE = "se.drarezo.pager.client.ACTION_RETRIEVE_PROFILE";

    public static final String EXTRA_RESULT_RECEIVER = "EXTRA_RESULT_RECEIVER";

    public final int RESULT_CODE_OK = 0;

    public final int RESULT_CODE_ERROR = -1;

    @Inject
    protected SharedPreferences prefs;

    public ManagementDataProviderIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        // Injection follows super.onCreate() and has to finish before onHandleIntent runs, because
        // that method reads prefs.
        super.onCreate();
        ((PagerApplication) getApplication()).component().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        if (ACTION_RETRIEVE_PROFILE.equals(intent.getAction())) {
            Messenger messenger = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
            Bundle extras = new Bundle();

            // The stored "lockKeypad" preference is reported under the key "singleAppMode". When
            // the preference was never written, false is sent.
            extras.putBoolean("singleAppMode", prefs.getBoolean("lockKeypad", false));

            // Only the data bundle is filled in, so the receiver finds the flag in getData() and
            // not in what or arg fields.
            Message message = Message.obtain();
            message.setData(extras);

            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // If the send fails, the stack trace is printed and the caller gets no reply.
                e.printStackTrace();
            }
        }
    }
}
