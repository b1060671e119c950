/*
 * Runs an inactivity logout timer on AlarmManager. A reset intent re-arms an alarm whose
 * PendingIntent targets this same service with ACTION_PERFORM_LOGOUT. When the alarm fires, the
 * service sends PagerService a LOGOUT menu command, reports the logout, writes a log line and has
 * NoticeSendingService send a warning notice. onCreate injects the fields and builds that
 * PendingIntent, and both must be ready before onHandleIntent uses them.
 */
package se.drarezo.pager.client;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import javax.inject.Inject;

import se.drarezo.flexudp.messages.NoticeMessage;
import se.drarezo.pager.PagerApplication;
import se.drarezo.pager.analytics.EventReportingService;
import se.drarezo.utils.logging.IBxoLog;

public class SessionTimeoutIntentService extends IntentService {
    public static final String ACTION_RESET_INACTIVITY_TIMER = "se.drarezo.pager.client.ACTION_RESET_INACTIVITY_TIMER";
    public static final String ACTION_PERFORM_LOGOUT = "se.drarezo.pager.client.ACTION_PERFORM_LOGOUT";
    private static final String TAG = "SessionTimeout";

    @Inject
    protected SharedPreferences prefs;
    @Inject
    protected AlarmManager alarmManager;
    @Inject
    protected IBxoLog bxoLog;

    private PendingIntent pendingLogoutIntent;
    private EventReportingService eventReportingService;
    /**
     * Elapsed-realtime time of the last accepted reset. It starts at 0 in each new service
     * instance, so the first reset after creation is always accepted once the device has been up
     * for more than 5 seconds.
     */
    private long lastResetRealtimeMillis;

    public SessionTimeoutIntentService() {
        super("SessionTimeout");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ((PagerApplication) getApplication()).component().inject(this);
        eventReportingService = new EventReportingService(this);

        Intent intent = new Intent(this, SessionTimeoutIntentService.class);
        intent.setAction(ACTION_PERFORM_LOGOUT);

        // Request code 0 and the same action are used every time, and scheduleLogout passes this
        // one object to both set and cancel, so a new set replaces the earlier alarm instead of
        // adding another.
        pendingLogoutIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String intentAction = intent.getAction();
        Log.d(TAG, "Received intent: " + intentAction);

        if (intentAction.equals(ACTION_RESET_INACTIVITY_TIMER)) {
            // Only reset once every 5 seconds
            if (SystemClock.elapsedRealtime() > lastResetRealtimeMillis + 5000) {
                lastResetRealtimeMillis = SystemClock.elapsedRealtime();

                scheduleLogout();
            }
        } else if (intentAction.equals(ACTION_PERFORM_LOGOUT)) {
            sendLogoutCommand();

            eventReportingService.reportUserLogout(true);

            bxoLog.log(3, TAG, "User was logged out due to inactivity.");

            sendNotice();
        }
    }

    private void sendLogoutCommand() {
        Intent intent = new Intent();
        intent.setClass(this, PagerService.class);
        intent.putExtra("command", PagerService.MENU_COMMAND);
        intent.putExtra("menuCommand", "LOGOUT");

        startService(intent);
    }

    private void sendNotice() {
        Intent intent = new Intent(this, NoticeSendingService.class);
        intent.setAction("se.drarezo.pager.SEND_NOTICE");
        intent.putExtra("severity", NoticeMessage.SEVERITY_WARNING);
        intent.putExtra("summary", "User was logged out due to inactivity.");

        startService(intent);
    }

    private void scheduleLogout() {
        // inactivityTimer is in seconds. A value of 0, which is also the default when the setting
        // is unset, cancels the alarm. A nonzero value with the user logged out leaves any
        // existing alarm as it is. Example: 300 fires 300000 ms from now.
        int inactivityTimer = prefs.getInt("inactivityTimer", 0);
        boolean isLoggedIn = prefs.getBoolean("isLoggedIn", false);

        if (inactivityTimer == 0) {
            // User has disabled the inactivity timer
            Log.d(SessionTimeoutIntentService.TAG, "Canceling pending logout because setting was disabled.");

            alarmManager.cancel(pendingLogoutIntent);
        } else if (isLoggedIn) {
            Log.d(SessionTimeoutIntentService.TAG, "Scheduling logout in " + inactivityTimer + " seconds.");

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * inactivityTimer, pendingLogoutIntent);
        }
    }
}
