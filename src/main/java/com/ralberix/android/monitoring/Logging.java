/*
 * Writes monitoring events to logcat under the "yoobee-monitoring" tag through appendToLog, with
 * named helpers for the recurring messages. Appending to a file on external storage is skipped
 * while skipFileLog is true, so the file helpers run only if that flag is changed.
 */
package com.ralberix.android.monitoring;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logging {

    /**
     * A boxed Boolean, auto-unboxed by the check in appendToLog.
     */
    private static final Boolean skipFileLog = true;

    public static void logYooBeeStart(Context context) {
        appendToLog(context, "Started monitoring");
    }

    public static void logYooBeeStop(Context context) {
        appendToLog(context, "Stopped monitoring");
    }

    public static void logYooBeeDelay(Context context, int delay) {
        appendToLog(context, "Will start monitoring in " + delay + " minutes");
    }

    public static void logYooBeeScan(Context context) {
        appendToLog(context, "Scanning for YooBee beacons");
    }

    public static void logYooBeeScanRestart(Context context) {
        appendToLog(context, "Restart scanning for YooBee beacons");
    }

    public static void logBleStateChange(Context context) {
        appendToLog(context, "(BLE state change)");
    }

    public static void logYooBeeNoBle(Context context) {
        appendToLog(context, "(BLE disabled, not scanning)");
    }

    public static void logYooBeeDetected(Context context) {
        appendToLog(context, "==> YooBee territory detected");
    }

    public static void appendToLog(Context context, String message) {
        Log.d("yoobee-monitoring", message);
        if (skipFileLog) return;
        try {
            // Opened in append mode, so each call adds one timestamped line. An IOException is
            // printed and the line is missing from the file but still present in logcat.
            FileWriter log = new FileWriter(getLogFile(context), true);
            log.write(timestampMessage(message));
            log.write("\n");
            log.flush();
            log.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getLogFile(Context context) {
        File logDir = new File(Environment.getExternalStorageDirectory(), "yoobee");
        // The "yoobee" directory under external storage is created on first use. Failures of
        // mkdirs or createNewFile are not reported here and surface as the FileWriter IOException
        // in appendToLog.
        if (!logDir.exists()) logDir.mkdirs();
        File log = new File(logDir, "yoobee-monitoring-test.log");
        if (!log.exists()) {
            try {
                log.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return log;
    }

    private static String timestampMessage(String msg) {
        // A formatter is created per call, so no SimpleDateFormat, which is not thread-safe, is
        // shared between threads. The prefix is day/month/year, then hours:minutes:seconds, then
        // ": " and the message.
        return new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss: ").format(new Date()) + msg;
    }
}
