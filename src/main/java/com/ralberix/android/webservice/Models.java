/*
 * Keeps the test-or-release choice as a boolean in the default shared preferences and starts model
 * loads on the thread-pool executor, each carrying the version read at the time of the call.
 * Conditional loads for the same id are throttled to one per five seconds.
 */
package com.ralberix.android.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Methods to access models of the YooBee server.
 *
 */
public class Models {
    public static final String TESTING_FLAG_KEY = "yoobee-engine-testing";

    /**
     * Start time in milliseconds of the last conditional load for each model id; static, so it is
     * shared by all callers.
     */
    private static Map<Long, Long> lastRequestTimes = new HashMap<Long, Long>();

    public static Model.Version getVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isTesting = prefs.getBoolean(TESTING_FLAG_KEY, false);
        return isTesting ? Model.Version.Test : Model.Version.Release;
    }

    public static void setVersion(Context context, Model.Version version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(TESTING_FLAG_KEY, version == Model.Version.Test);
        editor.commit();
    }

    public static void asyncLoad(long id, Context context, String lastModified, AsyncModelResponse listener, YooBeeConfiguration yooBeeConfiguration) {
        // Only conditional loads are throttled; a null lastModified always starts a task and
        // leaves the map unchanged.
        if(lastModified != null) {
            long minimumRequestInterval = 5000;
            long now = System.currentTimeMillis();
            // After a load for this id at 10000 ms, a call at 13000 gets a null model with code
            // 304 right away, since 15000 > 13000; a call at 15000 proceeds.
            if(lastRequestTimes.containsKey(id) && lastRequestTimes.get(id) + minimumRequestInterval > now) {
                listener.onModelLoaded(null, 304);
                return;
            }
            // Recorded when the load starts, not when it finishes.
            lastRequestTimes.put(id, now);
        }

        ModelLoadTask task = new ModelLoadTask(context, yooBeeConfiguration, listener, id, lastModified);
        task.setModelVersion(getVersion(context));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
