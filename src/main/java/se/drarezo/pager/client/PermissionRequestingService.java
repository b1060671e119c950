/*
 * Keeps a local alarm in step with the app's runtime permissions. Once start() registers the
 * receiver, each pager-visible broadcast on API 23 or later runs checkPermissions, which collects
 * every entry of permissionsToRequest that is not granted. If any are missing, setNotification
 * asks LocalAlarmService to add an alarm whose menu option carries the missing names. If none are
 * missing, clearNotification asks it to delete that alarm. reportedStatus remembers the last
 * report, so a delete is sent only when the state changes, and stop() must follow start() because
 * it unregisters the same receiver.
 */
package se.drarezo.pager.client;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import se.drarezo.pager.R;
import se.drarezo.pager.models.MenuItemModel;
import se.drarezo.utils.logging.IBxoLog;

@Singleton
public class PermissionRequestingService implements IStartable {
    private final String TAG = "PermissionRequester";
    /**
     * Both the add and the delete command use this id, so clearNotification removes exactly the
     * alarm that setNotification added.
     */
    private static final int ALARM_ID = LocalAlarmService.LOCAL_ALARM_ID_PERMISSIONS;
    /**
     * Checked in this order, and missing entries keep the same order in the alarm's menu intent.
     */
    private final String[] permissionsToRequest =
            new String[] {
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
            };

    private final Application context;

    private final IBxoLog bxoLog;

    enum ReportStatus
    {
        AllGranted,
        SomeDenied,
        Unknown,
    }

    /**
     * Starts as Unknown, so the first check that finds everything granted still sends one delete.
     */
    private ReportStatus reportedStatus = ReportStatus.Unknown;

    @Inject
    PermissionRequestingService(Application context, IBxoLog bxoLog)
    {
        this.context = context;
        this.bxoLog = bxoLog;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            // Before API 23 permissions are granted at install time, so no check is made and no
            // alarm is raised.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            checkPermissions();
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
        this.context.unregisterReceiver(this.receiver);
        // Removes an alarm that is still shown; nothing is sent if AllGranted was already
        // reported.
        this.clearNotification();
    }

    private void checkPermissions()
    {
        var missingPermissions = new ArrayList<String>();
        for(var currentPermission : permissionsToRequest) {
            if (ContextCompat.checkSelfPermission(this.context, currentPermission) !=
                    PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(currentPermission);
            }
        }

        if(missingPermissions.size() == 0) {
            clearNotification();
        } else {
            // Example: if only SEND_SMS and CALL_PHONE are denied, the array is {SEND_SMS,
            // CALL_PHONE}.
            var missingPermissionsArray = missingPermissions.toArray(
                    new String[missingPermissions.size()]);
            setNotification(missingPermissionsArray);
        }
    }

    /**
     * Runs on every check that finds a missing permission, so each pager-visible broadcast in that
     * state sends another add command with ALARM_ID.
     */
    private void setNotification(String[] missingPermissions) {
        // Log the fact that not all permissions are valid.
        this.bxoLog.log(Log.INFO, TAG, "Some permissions have not been granted, activating local alarm.");

        // Build the Intent to run if the user clicks the alarm.
        MenuItemModel requestPermission = new MenuItemModel();
        requestPermission.setText(this.context.getString(R.string.local_alarm_permissions_missing_menu));

        Intent intent = new Intent();
        intent.putExtra("menuCommand", "requestpermissions");
        intent.putExtra("permissions", missingPermissions);
        requestPermission.setIntent(intent);

        Intent alarmIntent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_ADD_ALARM", Uri.EMPTY, this.context, LocalAlarmService.class);
        // Resource ids, not resolved text, are sent for the top and bottom lines.
        alarmIntent.putExtra("top", R.string.local_alarm_permissions_missing);
        alarmIntent.putExtra("bottom", R.string.local_alarm_permissions_missing_description);
        alarmIntent.putExtra("layout", "bottomDetail");
        alarmIntent.putExtra("options", new Parcelable[] { requestPermission });
        alarmIntent.putExtra("id", ALARM_ID);
        alarmIntent.putExtra("icon", "\uE000");

        //Here, we are making a call to the Service
        this.context.startService(alarmIntent);

        // Cache the fact that we've set the notification.
        this.reportedStatus = ReportStatus.SomeDenied;
    }

    /**
     * From Unknown or SomeDenied this sends one delete and moves to AllGranted, so later checks
     * where everything is granted send nothing.
     */
    private void clearNotification() {
        // If we haven't reported that all permissions have been granted then do so.
        if(this.reportedStatus != ReportStatus.AllGranted)
        {
            this.bxoLog.log(Log.DEBUG, TAG, "All requested permissions have been granted, removing local alarm.");
            Intent alarmIntent = new Intent("se.drarezo.pager.LocalAlarmService.ACTION_DELETE_ALARM", Uri.EMPTY, this.context, LocalAlarmService.class);
            alarmIntent.putExtra("id", ALARM_ID);

            // Send the command using an Intent.
            this.context.startService(alarmIntent);

            // Update the cached status.
            this.reportedStatus = ReportStatus.AllGranted;
        }
    }
}
