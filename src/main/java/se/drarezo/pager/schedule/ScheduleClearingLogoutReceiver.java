/*
 * On any broadcast it receives, it injects the ScheduleStore and clears it. The intent's action is
 * not checked.
 */
package se.drarezo.pager.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import javax.inject.Inject;

import se.drarezo.pager.PagerApplication;

public class ScheduleClearingLogoutReceiver extends BroadcastReceiver {

    private static final String TAG = "Schedule";

    @Inject
    protected ScheduleStore scheduleStore;

    @Override
    public void onReceive(Context context, Intent intent) {
        PagerApplication application = (PagerApplication) context.getApplicationContext();
        // Injection happens inside onReceive, before the store is used.
        application.component().inject(this);
        Log.d(TAG, "Clearing schedule data");
        scheduleStore.clear();
    }
}
