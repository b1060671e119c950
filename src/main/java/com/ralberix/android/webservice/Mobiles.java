package com.ralberix.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Mobile;

/**
 * Methods to access mobiles of the YooBee server.
 *
 */
public class Mobiles {

    /**
     * Retrieves all mobiles whose names begin with the passed string. An empty string results in all mobiles being queried.
     *
     * @param search the mobile name prefix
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
            // The prefix is appended percent-encoded, so "" yields the bare search URL and lists every
            // mobile.
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getMobileSearchUrl() + Uri.encode(search, ":"));
        }
    }

    /**
     * Retrieves a mobile from the server.
     *
     * @param id the mobile id
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleShow(int id, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpGetTask http = new HttpGetTask(yooBeeConfiguration);
            http.responseCallback = callback;
            // Mobile ids are int here, while beacon ids are long.
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getMobileShowUrl() + id);
        }
    }

    /**
     * Lists all available mobiles.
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
            http.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ServiceUrls(yooBeeConfiguration).getMobilesListUrl());
        }
    }

    /**
     * Creates a new mobile on the server.
     *
     * @param mobile the new mobile
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleNew(Mobile mobile, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        // The mobile is serialized before the connectivity check, so this runs even when nothing
        // is sent.
        String json = ParseJSON.toJson(mobile);
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpPutTask http = new HttpPutTask(yooBeeConfiguration);
            http.listener = callback;
            // execute() uses AsyncTask's serial executor, so PUTs run one at a time.
            http.execute(new ServiceUrls(yooBeeConfiguration).getMobileNewUrl(), json);
        }
    }

    /**
     * Updates an existing mobile on the server.
     *
     * @param id the mobile id
     * @param mobile the updated mobile
     * @param activity the parent activity
     * @param callback the async response callback
     * @param yooBeeConfiguration the YooBee configuration
     */
    public static void handleEdit(int id, Mobile mobile, Activity activity, AsyncResponse callback, YooBeeConfiguration yooBeeConfiguration) {
        String json = ParseJSON.toJson(mobile);
        ConnectivityManager connMgr = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpPutTask http = new HttpPutTask(yooBeeConfiguration);
            http.listener = callback;
            // The target is the base URL followed by the id, e.g. 7 gives getMobileBaseUrl() +
            // "7".
            http.execute(new ServiceUrls(yooBeeConfiguration).getMobileBaseUrl() + id, json);
        }
    }
}
