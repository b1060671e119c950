/*
 * Reacts to broadcasts that should bring monitoring back: boot completion, Bluetooth turning on,
 * and network changes. On boot, monitoring is fully stopped and restarted in the background unless
 * the state is Off. When Bluetooth turns on, the same happens only if the state is already
 * Background. A connectivity change restarts background monitoring only from SearchVenue. Each
 * restart path first cancels the pending restart held by MonitorWorkScheduler.
 */
package com.ralberix.android.monitoring;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MonitRestartReceiver extends BroadcastReceiver {

    /**
     * App-defined action handled exactly like a system connectivity change, so the app can
     * broadcast it to resume monitoring from SearchVenue.
     */
    public static final String ACTION_INTERNET_ENABLED = "YooBeeInternetEnabled";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("YooBee-Monit", "MonitRestartReceiver received intent");
        if (intent == null) {
            Log.e("YooBee-Monit", "intent is null");
            return;
        }
        if (isBootCompleted(intent)) {
            if (!isMonitoringEnabled(context)) return;
            MonitorWorkScheduler.cancelRestart(context);
            YooBeeMonitoring.stop(context);
            YooBeeMonitoring.startInBackground(context);
        } else if (isBluetoothStateChange(intent)) {
            // Restarting only from Background leaves a venue search in progress, or an Off state,
            // untouched.
            if (YooBeeMonitoring.getState(context) != YooBeeMonitoring.State.Background) return;
            if (!isBluetoothOn(intent)) return;
            MonitorWorkScheduler.cancelRestart(context);
            YooBeeMonitoring.stop(context);
            YooBeeMonitoring.startInBackground(context);
        } else if (isConnectivityChange(intent)) {
            YooBeeMonitoring.State state = YooBeeMonitoring.getState(context);
            if (state != YooBeeMonitoring.State.SearchVenue) return;
            MonitorWorkScheduler.cancelRestart(context);
            // Unlike the other two branches, there is no stop() here; monitoring goes from
            // SearchVenue straight to a background start.
            YooBeeMonitoring.startInBackground(context);
        } else {
            Log.e("YooBee-Monit", "unrecognized receiver request");
        }
    }

    private boolean isBluetoothStateChange(Intent intent) {
        return "android.bluetooth.adapter.action.STATE_CHANGED".equals(intent.getAction());
    }

    private boolean isBootCompleted(Intent intent) {
        return "android.intent.action.BOOT_COMPLETED".equals(intent.getAction());
    }

    private boolean isConnectivityChange(Intent intent) {
        final String action = intent.getAction();
        return "android.net.conn.CONNECTIVITY_CHANGE".equals(action) ||
                ACTION_INTERNET_ENABLED.equals(action);
    }

    private boolean isMonitoringEnabled(Context context) {
        return YooBeeMonitoring.getState(context) != YooBeeMonitoring.State.Off;
    }

    private boolean isBluetoothOn(Intent intent) {
        // A missing extra defaults to 0, which is not STATE_ON, so such intents are ignored.
        // Intermediate states such as TURNING_ON are ignored as well.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
        return state == BluetoothAdapter.STATE_ON;
    }
}
