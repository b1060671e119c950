package com.ralberix.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Beacon;

/**
 * Methods to access beacons of the YooBee server.
 *
 */
public class Beacons {

    /**
     * Searches for beacons whose names begin with the passed string. An empty string results in all beacons being queried.
     *
     * @param search the beacon name prefix
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleSearch(String search, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        // Without a connected active network nothing is sent and the callback is never called.
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            // The prefix is appended URL-encoded: "ab" gives getBeaconSearchUrl() + "ab", and ""
            // gives the bare search URL.
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getBeaconSearchUrl() + Uri.encode(search, ":"));
        }
    }

    /**
     * Retrieves a beacon from the server.
     *
     * @param id the beacon id
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleShow(long id, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            // The id is appended in decimal, e.g. 42 gives getBeaconShowUrl() + "42".
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getBeaconShowUrl() + id);
        }
    }

    /**
     * Lists all available beacons.
     *
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleList(Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getBeaconsListUrl());
        }
    }

    /**
     * Creates a new beacon on the server.
     *
     * @param beacon the new beacon
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleNew(Beacon beacon, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        // The beacon is serialized before the connectivity check, so this runs even when nothing
        // is sent.
        String json = ParseJSON.toJson(beacon);
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpPutTask http = new HttpPutTask(yooBeeConfiguration);
            http.listener = callback;
            // execute() uses AsyncTask's serial executor, so PUTs run one at a time, unlike the
            // GETs on the thread pool.
            http.execute(new ServiceUrls(yooBeeConfiguration).getBeaconNewUrl(), json);
        }
    }

    /**
     * Updates an existing beacon on the server.
     *
     * @param id the beacon id
     * @param beacon the updated beacon
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleEdit(long id, Beacon beacon, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        String json = ParseJSON.toJson(beacon);
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpPutTask http = new HttpPutTask(yooBeeConfiguration);
            http.listener = callback;
            // The target is the edit URL followed by the id, e.g. 42 gives getBeaconEditUrl() +
            // "42".
            http.execute(new ServiceUrls(yooBeeConfiguration).getBeaconEditUrl() + id, json);
        }
    }

    /**
     * Claims an existing beacon on the server. The running app instance becomes assigned to the beacon.
     *
     * @param id the beacon id
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleClaim(long id, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpPutTask http = new HttpPutTask(yooBeeConfiguration);
            http.listener = callback;
            // A claim sends no body. The id goes into the URL through getBeaconClaimUrl instead of
            // being appended.
            http.execute(new ServiceUrls(yooBeeConfiguration).getBeaconClaimUrl(id), null);
        }
    }
}
