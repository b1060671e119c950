/*
 * Provides static entry points that start venue web-service requests on
 * AsyncTask.THREAD_POOL_EXECUTOR. Each one wraps a URL in an HttpGetTask whose result reaches the
 * given AsyncResponse. handleShow and handleList first check for an active network connection and
 * otherwise return without starting a task or calling back; handleSearch makes no such check.
 */
package com.ralberix.android.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.impl.IBeaconId;

import java.util.Collections;
import java.util.List;

public class Venues {

    public static void handleSearch(String scanMacAddress, Activity activity, AsyncResponse task, YooBeeConfiguration configuration) {
        // Searches by a single MAC address, with no iBeacons and no GPS coordinate.
        handleSearch(Collections.singletonList(scanMacAddress), Collections.<IBeaconId>emptyList(),null, null, activity, task, configuration);
    }

    public static void handleSearch(List<String> scanMacAddresses,
                                    List<IBeaconId> scanIBeaconAddresses,
                                    Double gpsLatitude, Double gpsLongitude,
                                    Context context,
                                    AsyncResponse task,
                                    YooBeeConfiguration configuration) {
        VenueSearchRequest search = new VenueSearchRequest();
        search.addMacAddresses(scanMacAddresses);
        search.addIBeaconIds(scanIBeaconAddresses);
        search.setGpsCoordinate(gpsLatitude, gpsLongitude);
        HttpGetTask getTask = new HttpGetTask(configuration);
        getTask.responseCallback = task;
        // search.url throws IllegalStateException on the caller's thread when every input is
        // empty, so no task starts. The thread-pool executor lets several requests run in parallel
        // instead of queueing on AsyncTask's serial default.
        getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search.url(configuration));
    }

    public static void handleShow(long venueId, Context context, AsyncResponse task, YooBeeConfiguration configuration) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // With no active connection, nothing is started and the callback is never invoked.
        if (networkInfo != null && networkInfo.isConnected()) {
            ServiceUrls urls = new ServiceUrls(configuration);
            HttpGetTask getTask = new HttpGetTask(configuration);
            getTask.responseCallback = task;
            getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.getVenueShowUrl() + venueId);
        }
    }

    public static void handleList(Context context, AsyncResponse task, YooBeeConfiguration configuration) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            ServiceUrls urls = new ServiceUrls(configuration);
            HttpGetTask getTask = new HttpGetTask(configuration);
            getTask.responseCallback = task;
            getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls.getVenuesListUrl());
        }
        // TODO Handle cases where there is no network connection.
    }

}
