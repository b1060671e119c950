/*
 * Wakes the schedule synchronization: whenever this receiver gets a broadcast, it ignores the
 * incoming intent's contents and starts ScheduleSynchronizationIntentService with the action that
 * asks it to send changes.
 */
package se.drarezo.pager.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScheduleSynchronizationReceiver extends BroadcastReceiver {
    private static final String TAG = "ScheduleSync";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received wakeup intent");
        Intent serviceIntent = new Intent(context, ScheduleSynchronizationIntentService.class);
        serviceIntent.setAction("se.drarezo.pager.schedule.ACTION_SEND_CHANGES");
        context.startService(serviceIntent);
    }
}
