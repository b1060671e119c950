package com.ralberix.android.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Get current status of internet access
 */
public class NetworkAvailability {
    /**
     * Determines if there is an active connection to the internet.
     * Usable from any Context because ConnectivityManager does not rely
     * on an activity.
     *
     * @param context The application context.
     */
    public static boolean isInternetAvailable(Context context) {
        // A null context or a missing ConnectivityManager yields false.
        if(context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == manager) {
                return false;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = manager.getActiveNetwork();
                    // With no active network the capabilities are null, which counts as no
                    // internet.
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
                    if(networkCapabilities != null) {
                        // The INTERNET capability means the network is meant to reach the
                        // internet, not that access has been validated.
                        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    } else {
                        return false;
                    }
                } else {
                    // Before API 23 this falls back to the connected state of the active network.
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    return activeNetwork != null && activeNetwork.isConnected();
                }
            }
        }
        return false;
    }
}
