/*
 * Collects BLE beacon sightings into a deduplicated list and hands the whole list to a listener
 * when the scan stops. start() uses BleWrapper with iBeacon UUID filters when it is available and
 * falls back to the adapter's legacy scan otherwise. The first sighting arms a one-second timer
 * that calls stop(), so a scan that hears something ends about a second later. A scan that hears
 * nothing runs until a caller stops it. A non-null adapter marks the scanner as running, and the
 * instance lock guards that field, the result list and the stop flag.
 */
package com.ralberix.android.monitoring;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;

import com.ralberix.android.impl.BleWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BleScanner {

    interface ScanResultListener {

        void onScanResults(ArrayList<BleBeaconRecord> scanResult);
    }

    private BluetoothAdapter adapter = null;
    private BleWrapper bleWrapper = null;
    private final Context context;
    private ScanResultListener listener;
    private ArrayList<BleBeaconRecord> scanResults = new ArrayList<BleBeaconRecord>();
    /**
     * Set by the first sighting of a scan so that only one stop timer is armed per scan.
     * startScanning clears it.
     */
    private boolean stopScheduled = false;

    public BleScanner(Context context, ScanResultListener listener) {
        // Both arguments are required, because stop() calls the listener unconditionally.
        if (context == null || listener == null) throw new IllegalArgumentException();
        this.context = context;
        this.listener = listener;
    }

    private void scheduleStop(long interval) {
        if (!isStarted()) return;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each Timer owns a thread; cancelling it after its single run lets that thread
                // end.
                timer.cancel();
                BleScanner.this.stop();
            }
        }, interval);
    }

    public synchronized void start() {
        if (isStarted()) return;
        initAdapter();
        // With Bluetooth missing or off, both fields are cleared, so isStarted() stays false and
        // start() returns without scanning or ever calling the listener.
        if (adapter == null || !adapter.isEnabled()) {
            adapter = null;
            bleWrapper = null;
            return;
        }
        startScanning();
    }

    public synchronized boolean isStarted() {
        return adapter != null;
    }

    private void initAdapter() {
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        // Any failure while probing or building the wrapper leaves bleWrapper null, which selects
        // the legacy adapter scan in startScanning and stop.
        try {
            BleWrapper.checkAvailable();
            bleWrapper = new BleWrapper(adapter);
        } catch (Throwable err) {
            //do nothing
        }
    }

    public synchronized void stop() {
        if (!isStarted()) return;
        // Stops through the same path that started the scan, chosen by whether bleWrapper is set.
        if (bleWrapper != null) bleWrapper.stopLeScan();
        else adapter.stopLeScan(leScanCallback);
        adapter = null;
        bleWrapper = null;
        // The listener runs while this scanner's lock is held and may receive an empty list. A
        // fresh list replaces the delivered one, so the listener can keep its reference.
        listener.onScanResults(scanResults);
        scanResults = new ArrayList<BleBeaconRecord>();
    }

    private void startScanning() {
        stopScheduled = false;
        if (bleWrapper != null) {
            List<ScanFilter> scanFilters = BleWrapper.getScanFilters(BleWrapper.getIBeaconUUIDs(context));
            bleWrapper.startLeScan(leScanCallback, scanFilters);
        } else adapter.startLeScan(leScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi,
                             byte[] scanRecord) {
            synchronized (BleScanner.this) {
                // Sightings delivered after stop() are ignored, because the adapter field is then
                // null.
                if (!isStarted()) return;
                BleBeaconRecord beaconRecord = new BleBeaconRecord(bluetoothDevice, scanRecord);
                if (!scanResults.contains(beaconRecord)) scanResults.add(beaconRecord);
                if (!stopScheduled) {
                    // Example: the first beacon at t=0 arms the timer, later beacons only join the
                    // list, and at about t=1000 ms stop() delivers everything heard in that
                    // second.
                    scheduleStop(1000);
                    stopScheduled = true;
                }
            }
        }
    };
}
