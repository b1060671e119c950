/*
 * WorkManager job that keeps background BLE detection alive. While monitoring is in the Background
 * state, it restarts the scan named by its platform tag and queues its own next run, forming a
 * self-rescheduling chain. The pre-Oreo chain restarts BackgroundScanService every 25 minutes. The
 * post-Oreo chain re-registers the PendingIntent scan every 12 hours. Every request carries the
 * shared "YooBeeMonitBleRestart" tag, so scheduling either kind, or calling cancelBleRestart,
 * first cancels whatever run is pending.
 */
package com.ralberix.android.monitoring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Периодически перезапускает фоновое сканирование BLE через WorkManager,
 * пока мониторинг находится в фоновом состоянии.
 */
public class BleRestartWorker extends Worker {

    public BleRestartWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Returning success without rescheduling ends the chain once monitoring has left
        // Background.
        if (YooBeeMonitoring.getState(getApplicationContext()) != YooBeeMonitoring.State.Background) {
            Logging.appendToLog(getApplicationContext(), "BleRestartWorker; monitoring state is not Background, ignoring BLE restart request");
            return Result.success();
        }
        Logging.logYooBeeScanRestart(getApplicationContext());
        if (getTags().contains("YooBeePreOreo")) {
            BleUtils.startBackgroundService(getApplicationContext());
            // Schedule BLE restart for devices having Android < 8
            scheduleBleRestartPreOreo(getApplicationContext());
            return Result.success();
        }
        if (getTags().contains("YooBeePostOreo")) {
            // A non-zero status is the scan-start error code from BluetoothLeScanner. The chain is
            // rescheduled anyway, so the next run retries.
            int status = BleUtils.startIntentScan(getApplicationContext());
            if (status != 0) {
                Logging.appendToLog(getApplicationContext(), "Could not enable BLE intent scan");
            }
            scheduleBleRestartPostOreo(getApplicationContext());
            return Result.success();
        }
        Logging.appendToLog(getApplicationContext(), "BLE restart failed; WorkRequest tag not found");
        // Only a request carrying neither platform tag ends here, and nothing is rescheduled.
        return Result.failure();
    }

    static void scheduleBleRestartPreOreo(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        // Cancelling by the shared tag before enqueueing makes the new request replace any pending
        // restart, whichever platform variant queued it.
        workManager.cancelAllWorkByTag("YooBeeMonitBleRestart");
        OneTimeWorkRequest req =
                new OneTimeWorkRequest.Builder(BleRestartWorker.class)
                        .setInitialDelay(25, TimeUnit.MINUTES)
                        .addTag("YooBeeMonitBleRestart")
                        .addTag("YooBeePreOreo")
                        .build();
        workManager.enqueue(req);
    }

    static void scheduleBleRestartPostOreo(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.cancelAllWorkByTag("YooBeeMonitBleRestart");
        OneTimeWorkRequest req =
                new OneTimeWorkRequest.Builder(BleRestartWorker.class)
                        .setInitialDelay(12, TimeUnit.HOURS)
                        .addTag("YooBeeMonitBleRestart")
                        .addTag("YooBeePostOreo")
                        .build();
        workManager.enqueue(req);
    }

    static void cancelBleRestart(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.cancelAllWorkByTag("YooBeeMonitBleRestart");
    }
}
