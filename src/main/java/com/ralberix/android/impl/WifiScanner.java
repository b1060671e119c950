/*
 * Scans for Wi-Fi networks in a loop. Starting registers a receiver for scan-results broadcasts
 * and requests a scan. Each broadcast passes every result's SSID, BSSID and signal level to the
 * listener and requests the next scan, and this repeats until stopScanning unregisters the
 * receiver.
 */
package com.ralberix.android.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanner {

    ScanReceiver receiver;
    Service service;
    ScanListener listener;
    WifiManager wifiManager;

    WifiScanner(Service service, ScanListener listener) {
        this.service = service;
        this.listener = listener;
        // Fetched through the application context rather than the service.
        wifiManager = (WifiManager) service.getApplication().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        startScanning();
    }

    void startScanning() {
        receiver = new ScanReceiver();
        service.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }

    void stopScanning() {
        // The null check makes a second call do nothing.
        if (receiver != null) {
            service.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            List<ScanResult> results = wifiManager.getScanResults();
            for (int i = 0; i < results.size(); i++) {
                ScanResult r = results.get(i);
                listener.onScanResult(r.SSID, r.BSSID, r.level);
            }
            // Requesting again here keeps the scans going after each batch.
            wifiManager.startScan();
        }
    }

    interface ScanListener {
        void onScanResult(String ssid, String bssid, int signal);
    }

}
