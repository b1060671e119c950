/*
 * Static BLE entry points: a capability check with an error dialog, a one-shot poll reporting
 * whether any beacon was heard, and start and stop of background detection. Background detection
 * is chosen by API level. From 26 it uses a PendingIntent scan that delivers to
 * BackgroundScanReceiver; below 26 it uses BackgroundScanService. Each start schedules the
 * matching BleRestartWorker chain and each stop cancels it. Start and stop must build an equal
 * PendingIntent (same receiver, action and request code 0) so that stopScan matches the registered
 * scan.
 */
package com.ralberix.android.monitoring;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.ralberix.android.R;
import com.ralberix.android.impl.BleWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class BleUtils {

    private BleUtils() {
    }

    /**
     * The callback fires at most once per call, and only when a non-empty list is reported. With
     * Bluetooth off, or when nothing is heard, it stays silent. If a beacon was heard, BleScanner
     * has already stopped itself after about a second, so the timer's later stop() returns at
     * once.
     */
    static void pollWithCallback(Context context, final PollingCallback poll) {
        final BleScanner scanner = new BleScanner(context, new BleScanner.ScanResultListener() {
            @Override
            public void onScanResults(ArrayList<BleBeaconRecord> beacons) {
                if (!beacons.isEmpty()) poll.onResult();
            }
        });
        scanner.start();
        // Bounded as in VenuePollingWorker: a scan that hears no beacon stops after 10 s.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                scanner.stop();
                timer.cancel();
            }
        }, 10000);
    }

    /**
     * Only a missing adapter fails the check; an adapter that exists but is switched off still
     * returns true. Showing the AlertDialog requires a context that can host a window, such as an
     * Activity.
     */
    public static boolean checkBleSupport(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter == null) {
            BleUtils.showErrorDialog(context, "Device does not have support a Bluetooth Adapter, needed for positioning.");
            return false;
        }
        return true;
    }

    private static void

    showErrorDialog(Context context, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_error));
        builder.setMessage(errorMessage);
        builder.setPositiveButton(context.getString(R.string.action_dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    static void startBackgroundScan(Context context) {
        // API 26 is Android 8.0, the first level that offers PendingIntent-based BLE scans.
        if (Build.VERSION.SDK_INT >= 26) startIntentScanWithRestart(context);
        else startBackgroundServiceWithRestart(context);
    }

    @TargetApi(26)
    private static void startIntentScanWithRestart(Context context) {
        int status = startIntentScan(context);
        if (status != 0) {
            Log.e("YooBee-Monit", "Could not enable BLE intent scan");
        }
        BleRestartWorker.scheduleBleRestartPostOreo(context);
    }

    @TargetApi(26)
    static int startIntentScan(Context context) {
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        BluetoothAdapter adapter =
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Returns 0, the same value as a successful start, when Bluetooth is missing or off.
        // Callers therefore log nothing in that case, and the restart chain continues.
        if (adapter == null || !adapter.isEnabled()) return 0;
        // Ends any classic device discovery, which competes with LE scanning for the radio.
        adapter.cancelDiscovery();
        Intent intent = new Intent(context, BackgroundScanReceiver.class);
        intent.setAction("scan-result-1");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        List<ScanFilter> scanFilters = BleWrapper.getScanFilters(BleWrapper.getIBeaconUUIDs(context));
        BluetoothLeScanner bluetoothLeScanner = adapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            // Stopping first replaces a scan already registered with this PendingIntent instead of
            // stacking another.
            bluetoothLeScanner.stopScan(pendingIntent);
            return bluetoothLeScanner.startScan(scanFilters, scanSettings, pendingIntent);
        }
        return 0;
    }

    static void stopBackgroundScan(Context context) {
        if (Build.VERSION.SDK_INT >= 26) stopIntentScan(context);
        else stopBackgroundServiceWithRestart(context);
    }

    private static void stopIntentScan(Context context) {
        // Cancelling the restart chain first removes any queued run that would re-register the
        // scan.
        BleRestartWorker.cancelBleRestart(context);
        BluetoothAdapter adapter =
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (adapter == null) return;
        Intent intent = new Intent(context, BackgroundScanReceiver.class);
        intent.setAction("scan-result-1");
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Logging.appendToLog(context, "stopping background BLE detection");
        if (adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().stopScan(pendingIntent);
    }

    static void startBackgroundService(Context context) {
        Intent bgIntent = new Intent();
        bgIntent.setClass(context, BackgroundScanService.class);
        // On a running service this delivers another onStartCommand, which stops and restarts its
        // scanner.
        context.startService(bgIntent);
    }

    private static void startBackgroundServiceWithRestart(Context context) {
        startBackgroundService(context);
        BleRestartWorker.scheduleBleRestartPreOreo(context);
    }

    private static void stopBackgroundServiceWithRestart(Context context) {
        BleRestartWorker.cancelBleRestart(context);
        Intent bgIntent = new Intent();
        bgIntent.setClass(context, BackgroundScanService.class);
        context.stopService(bgIntent);
    }
}
