package com.ralberix.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Affiliation;

import java.util.HashSet;
import java.util.Set;

/**
 * Methods to access the YooBee Affiliation Server
 *
 */
public class Affiliations {

    /**
     * Retrieves and lists all available affiliations.
     *
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleList(Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        // Without a connected active network nothing is sent and the callback is never called.
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            // GETs run on the shared thread pool, so several can be in flight at once.
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getAffiliationsUrl());
        }
    }

    /**
     * Retrieves and lists the YooBee affiliation info of the running app instance.
     *
     * @param context the context
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleSelf(Context context, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getSelfAffiliationsUrl());
        }
    }

    /**
     * Stores the loaded affiliation info in the application's shared preferences.
     *
     * @param context the context
     * @param listener the optional listener notified about changed UUIDs
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void cacheAffiliationInfo(final Context context, final AffiliationResponse listener, YooBeeConfiguration yooBeeConfiguration) {
        handleSelf(context, new AsyncResponse() {
            @Override
            public void onRequestFinished(int code, String responseBody) {
                // Any status other than 200 is only logged, and the cached UUIDs stay as they
                // were.
                if(code != 200) {
                    Log.e("YooBee", "Error loading affiliation info, server response code: " + code);
                } else {
                    Affiliation affiliation = ParseJSON.parseObject(responseBody, Affiliation.class);
                    if(affiliation != null && affiliation.getUuids() != null) {
                        // Copies the model's list into a set, so duplicate UUIDs collapse and
                        // order is ignored when comparing.
                        Set<String> uuids = new HashSet<String>(affiliation.getUuids());
                        // An empty list never overwrites the cache, so the last known UUIDs are
                        // kept.
                        if(!uuids.isEmpty()) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            // A missing key yields an empty set. That never equals the non-empty
                            // set here, so the first load always writes and notifies.
                            Set<String> cachedUuids = prefs.getStringSet("uuids", new HashSet<String>());
                            if(!uuids.equals(cachedUuids)) {
                                SharedPreferences.Editor editor = prefs.edit();
                                try {
                                    editor.putStringSet("uuids", uuids);
                                } finally {
                                    // commit() writes synchronously, so the new set is in
                                    // preferences before the listener runs.
                                    editor.commit();
                                }
                                // The listener is optional; with null, the cache is still updated.
                                if(listener != null) {
                                    listener.onNewUuidsReceived(uuids);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFailed() {
                Log.e("YooBee", "Error loading affiliation info, could not contact server");
            }
        }, yooBeeConfiguration);
    }
}
