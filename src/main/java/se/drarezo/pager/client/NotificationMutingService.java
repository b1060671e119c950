/*
 * Receives ACTION_MUTE intents, clears the notifier's active alerts and records a level-3 log
 * entry. Intents with other actions do nothing. The component injects the notifier and the log at
 * the start of every onHandleIntent, so both fields are set before they are used.
 */
package se.drarezo.pager.client;

import android.app.IntentService;
import android.content.Intent;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.notifier.EventNotifier;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Handles muting of alerts. This just calls the clear() method of the notifier.
 */
public class NotificationMutingService extends IntentService {

    private static final String TAG = "MutingService";

    public static final String ACTION_MUTE = "se.drarezo.pager.NotificationMutingService.ACTION_MUTE";

    @Inject
    protected EventNotifier notifier;

    @Inject
    protected IBxoLog bxoLog;

    public NotificationMutingService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ((PagerApplication) getApplication()).component().inject(this);

        if (ACTION_MUTE.equals(intent.getAction())) {
            notifier.clear();
            bxoLog.log(3, TAG, "All alarms muted by user. Notifications be resumed when device synchronizes.");
        }
    }
}
