/*
 * Keeps a local alarm in step with the phone's airplane mode setting. After start, each broadcast
 * of the pager-visible action makes the receiver read the setting, then add or delete the alarm
 * through intents sent to LocalAlarmService. The last report is kept in reportedStatus, so
 * repeated broadcasts with an unchanged setting send nothing. stop unregisters the receiver and
 * then removes the alarm.
 */
package se.drarezo.pager.connectivity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.R;
import se.drarezo.pager.client.IStartable;
import se.drarezo.pager.client.LocalAlarmService;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Checks airplane mode status whenever the pager becomes visible, and raises a local alarm while it's on.
 */
@Singleton
public class AirplaneModeWatchingService implements IStartable {
    private static final String TAG = "AirplaneMode";
    private static final int ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_FLIGHTMODE;

    /**
     * Last state sent to LocalAlarmService; Unknown means nothing has been sent yet, so the first
     * check sends either an add or a delete whatever the setting is.
     */
    enum ReportStatus {
        Enabled,
        Disabled,
        Unknown
    }

    private ReportStatus reportedStatus;
    private Application context;
    private IBxoLog bxoLog;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAirplaneModeOn(context))
                setNotification();
            else
                clearNotification();
        }
    };

    @Inject
    public AirplaneModeWatchingService(Application context, IBxoLog bxoLog) {
        this.reportedStatus = ReportStatus.Unknown;

        this.context = context;
        this.bxoLog = bxoLog;
    }

    @Override
    public void start() {
        // Only this custom action is registered, so the setting is read when the pager reports it
        // became visible, not when airplane mode itself changes.
        this.context.registerReceiver(this.receiver, new IntentFilter("se.drarezo.pager.ACTION_PAGER_VISIBLE"));
    }

    @Override
    public void stop() {
        context.unregisterReceiver(this.receiver);
        clearNotification();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Before API level 17 the flag is read from Settings.System, from 17 on from
        // Settings.Global; a missing value defaults to 0, which counts as off.
        if (Build.VERSION.SDK_INT < 17)
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;
        else
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    private void setNotification() {
        // While the alarm is reported as enabled, further "on" readings send nothing.
        if (reportedStatus != ReportStatus.Enabled) {
            bxoLog.log(4, TAG, "Flight Mode Switched ON, activating local alarm");
            final MenuItemModel menuOption = new MenuItemModel();
            menuOption.setText(context.getString(R.string.local_alarm_flightmode_menu));

            // The alarm's one menu option opens the system airplane mode settings; the new-task
            // flag lets that intent be started from a context that is not an activity.
            Intent filterIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            filterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            menuOption.setIntent(filterIntent);

            // The extras describe the alarm: top and bottom text, a layout name, the options array
            // and ALARM_ID, which the delete intent reuses so the same alarm is removed.
            Intent intent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM", Uri.EMPTY, context, LocalAlarmService.class);
            intent.putExtra("top", context.getString(R.string.local_alarm_flightmode));
            intent.putExtra("bottom", context.getString(R.string.local_alarm_flightmode_description));
            intent.putExtra("layout", "bottomDetail");
            intent.putExtra("options", new Parcelable[]{menuOption});
            intent.putExtra("id", ALARM_ID);
            intent.putExtra("icon", "\uE002");
            context.startService(intent);

            // Set only after startService returns, so if sending throws, the next check tries
            // again.
            reportedStatus = ReportStatus.Enabled;
        }
    }

    private void clearNotification() {
        // Mirror of the add guard: a run of "off" readings sends a single delete.
        if (reportedStatus != ReportStatus.Disabled) {
            bxoLog.log(3, TAG, "Flight Mode Switched OFF, removing local alarm");

            Intent intent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM", Uri.EMPTY, context, LocalAlarmService.class);
            intent.putExtra("id", ALARM_ID);
            context.startService(intent);

            reportedStatus = ReportStatus.Disabled;
        }
    }
}
