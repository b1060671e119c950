package se.drarezo.pager.client;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.R;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.logging.IBxoLog;

/**
 * Singleton that raises a local alarm while the app is not exempt from battery optimizations. Its
 * menu option opens the system request for that exemption.
 */
@Singleton
public class PowerManagementWhiteListingService implements IStartable {
    private final String TAG = "PowerManagementWatcher";
    private Application context;
    private PowerManager powerManager;
    private IBxoLog bxoLog;

    /**
     * This id differs from the permissions alarm's id, so the two alarms are added and deleted
     * independently.
     */
    private static final int ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_POWER_WHITE_LISTING;

    enum ReportStatus
    {
        Whitelisted,
        NotWhitelisted,
        Unknown,
    }

    /**
     * Starts as Unknown so that the first check always sends either an add or a delete.
     */
    private ReportStatus reportedStatus = ReportStatus.Unknown;

    // Define the constructor for Dependency Injection.
    @Inject
    public PowerManagementWhiteListingService(Application context,
                                              IBxoLog bxoLog,
                                              PowerManager powerManager) {
        this.context = context;
        this.bxoLog = bxoLog;
        this.powerManager = powerManager;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            // isIgnoringBatteryOptimizations only exists from API 23, so earlier versions skip the
            // check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            checkWhitelisting();
        }
    };

    @Override
    public void start() {
        // Register an event listener for when the pager is shown.
        var intentFilter = new IntentFilter("se.drarezo.pager.ACTION_PAGER_VISIBLE");
        this.context.registerReceiver(this.receiver, intentFilter);
    }

    @Override
    public void stop() {
        // Only call this after start(), because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        this.context.unregisterReceiver(this.receiver);
        this.clearNotification();
    }

    /**
     * Checks whether the app is exempt from battery optimizations and sets or clears the local alarm accordingly.
     */
    private void checkWhitelisting() {
        if(this.powerManager.isIgnoringBatteryOptimizations(this.context.getPackageName())) {
            this.clearNotification();
        } else {
            this.setNotification();
        }
    }

    private void setNotification() {
        // The alarm has already been raised, so it is not re-sent on every visibility broadcast.
        if(this.reportedStatus == ReportStatus.NotWhitelisted) {
            return;
        }

        // Log the fact that power management hasn't been granted.
        this.bxoLog.log(Log.INFO, TAG, "The app is not white listed in power management settings,"+
                " activating local alarm.");

        // Build the Intent to run if the user clicks the alarm.
        MenuItemModel requestPermission = new MenuItemModel();
        requestPermission.setText(this.context.getString(R.string.local_alarm_whitelisting_disabled_menu));

        Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The exemption request action needs a "package:" URI that names this app.
        intent.setData(Uri.parse("package:" + this.context.getPackageName()));
        requestPermission.setIntent(intent);

        Intent alarmIntent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM", Uri.EMPTY, this.context, LocalAlarmService.class);
        alarmIntent.putExtra("top", R.string.local_alarm_whitelisting_disabled);
        alarmIntent.putExtra("bottom", R.string.local_alarm_whitelisting_disabled_description);
        alarmIntent.putExtra("layout", "bottomDetail");
        alarmIntent.putExtra("options", new Parcelable[] { requestPermission });
        alarmIntent.putExtra("id", ALARM_ID);
        alarmIntent.putExtra("icon", "\uE000");

        // Send the alarm using Intent.
        this.context.startService(alarmIntent);

        // Cache the fact that we've set the notification.
        this.reportedStatus = ReportStatus.NotWhitelisted;
    }

    /**
     * Sends the delete only on the change into Whitelisted, so repeated whitelisted checks send
     * nothing.
     */
    private void clearNotification() {
        // If we haven't reported that the white listing has been granted then do so.
        if(this.reportedStatus != ReportStatus.Whitelisted)
        {
            // Log the fact that the app is now white listed.
            this.bxoLog.log(Log.DEBUG, TAG,
                    "The app is now white listed in power management settings, removing local alarm.");
            // Build the Intent to delete the alarm.
            Intent alarmIntent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM", Uri.EMPTY, this.context, LocalAlarmService.class);
            alarmIntent.putExtra("id", ALARM_ID);

            // Send the command using an Intent.
            this.context.startService(alarmIntent);

            // Update the cached status.
            this.reportedStatus = ReportStatus.Whitelisted;
        }
    }
}
