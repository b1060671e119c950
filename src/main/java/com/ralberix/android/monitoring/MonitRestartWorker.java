/*
 * WorkManager job that resumes background monitoring unless the state is Off. It always returns
 * success, so WorkManager never retries it.
 */
package com.ralberix.android.monitoring;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class MonitRestartWorker extends Worker {

    public MonitRestartWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (isMonitoringEnabled(context))
            YooBeeMonitoring.startInBackground(context);
        return Result.success();
    }

    private boolean isMonitoringEnabled(Context context) {
        return YooBeeMonitoring.getState(context) != YooBeeMonitoring.State.Off;
    }
}
