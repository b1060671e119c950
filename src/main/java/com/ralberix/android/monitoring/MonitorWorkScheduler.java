/*
 * Wraps WorkManager to schedule and cancel two one-shot background jobs, a monitoring restart and
 * venue polling, each identified only by its tag string. Each schedule method cancels all work
 * with the same tag before enqueueing, so a new request replaces an earlier pending one instead of
 * piling up. The cancel methods must use the same tag literals as the schedule methods, or pending
 * work is left running.
 */
package com.ralberix.android.monitoring;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

final class MonitorWorkScheduler {

    static void cancelRestart(Context context) {
        String workTag = "MonitRestartWorker";
        WorkManager instance = WorkManager.getInstance(context);
        instance.cancelAllWorkByTag(workTag);
    }

    static void cancelVenuePolling(Context context) {
        String workTag = "VenuePollingWorker";
        WorkManager instance = WorkManager.getInstance(context);
        instance.cancelAllWorkByTag(workTag);
    }

    /**
     * The delay is in the caller's unit, so scheduleRestart(ctx, 15, TimeUnit.MINUTES) runs
     * MonitRestartWorker once, about 15 minutes later. The request is one-time, not periodic.
     */
    static void scheduleRestart(Context context, long delay, TimeUnit timeUnit) {

        String workTag = "MonitRestartWorker";
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MonitRestartWorker.class)
                .setInitialDelay(delay, timeUnit)
                .addTag(workTag)
                .build();

        WorkManager instance = WorkManager.getInstance(context);
        // Canceling by tag first makes repeated calls reset the delay instead of queueing several
        // restarts.
        instance.cancelAllWorkByTag(workTag);
        instance.enqueue(request);
        Logging.appendToLog(context, "scheduled monitoring restart");
    }

    static void scheduleVenuePolling(Context context) {

        String workTag = "VenuePollingWorker";
        // Venue polling always waits a fixed two minutes, and a new call restarts that wait from
        // zero.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VenuePollingWorker.class)
                .setInitialDelay(2, TimeUnit.MINUTES)
                .addTag(workTag)
                .build();

        WorkManager instance = WorkManager.getInstance(context);
        instance.cancelAllWorkByTag(workTag);
        instance.enqueue(request);
        Logging.appendToLog(context, "scheduled venue polling");
    }
}
