package com.crashlytics.android;

import android.util.Log;

/** Stand-in for Fabric Crashlytics (com.crashlytics.android, not served): reports go to logcat. */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception", throwable);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "Key " + key + " = " + value);
    }
}
