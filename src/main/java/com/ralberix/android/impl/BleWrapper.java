/*
 * Starts and stops BLE scans through BluetoothLeScanner and hands each result on in the older
 * LeScanCallback form (device, RSSI, raw record bytes). Static helpers read the iBeacon UUIDs from
 * the default shared preferences and turn them into manufacturer-data scan filters, one per UUID,
 * to pass to startLeScan. The callback and scanner fields are set by startLeScan, and stopLeScan
 * and flush act on that same scanner and callback.
 */
package com.ralberix.android.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps the BluetoothLeScanner API and forwards scan results to a
 * BluetoothAdapter.LeScanCallback.
 */
public class BleWrapper {

    static {
        // Loading the class at initialization makes BleWrapper itself fail to initialize, with a
        // RuntimeException, on platforms that lack BluetoothLeScanner.
        try {
            Class.forName("android.bluetooth.le.BluetoothLeScanner");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback leCallback;
    private BluetoothLeScanner scanner;

    public BleWrapper(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public void startLeScan(BluetoothAdapter.LeScanCallback leCallback, List<ScanFilter> filters) {

        this.leCallback = leCallback;
        // getBluetoothLeScanner can return null, for example while Bluetooth is off; then no scan
        // starts and no error is raised.
        scanner = adapter.getBluetoothLeScanner();

        if (scanner != null) {
            ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
            // A report delay of 0 delivers each result at once through onScanResult, which is the
            // only callback forwarded.
            settingsBuilder.setReportDelay(0);
            settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            settingsBuilder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
            ScanSettings scanSettings = settingsBuilder.build();

            scanner.startScan(filters, scanSettings, scanCallback);
        }
    }

    /**
     * Calling any static method initializes the class, so this empty call runs the class-load
     * check in the static block early.
     */
    public static void checkAvailable() {
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // The null check covers results that arrive before a callback has been stored.
            if (leCallback != null) {
                leCallback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }
    };

    /**
     * Reads the iBeacon UUIDs stored in the default preferences. The yooBee beacon and wheel
     * tag UUIDs are always included.
     *
     * @return a list of all configured iBeacon uuid's
     */
    public static List<UUID> getIBeaconUUIDs(Context ctx) {
        // Entries that are not valid UUIDs are logged and skipped, and the set removes duplicates.
        Set<String> uuidStrings = PreferenceManager.getDefaultSharedPreferences(ctx).getStringSet("uuids", new HashSet<String>());

        Set<UUID> uuids = new HashSet<>();
        for (String uuid : uuidStrings) {
            try {
                uuids.add(UUID.fromString(uuid));
            } catch (IllegalArgumentException e) {
                Log.e("YooBee", "Error getting IBeacon UUID from preferences: " + e.getMessage());
            }
        }

        // With the two built-in UUIDs always added, the list has at least two entries, and its
        // order is not defined because it comes from a HashSet.
        uuids.add(Constants.YOOBEE_BEACON_UUID);
        uuids.add(Constants.YOOBEE_WHEEL_TAG_UUID);

        return new ArrayList<UUID>(uuids);
    }

    /**
     * This is a helper to build ScanFilters for iBeacon devices, one per UUID.
     */
    public static List<ScanFilter> getScanFilters(List<UUID> ibeaconUUIDs) {
        // Filters come out in input order, and an empty input gives an empty list.
        List<ScanFilter> res = new ArrayList<>();
        for (UUID uuid : ibeaconUUIDs) {
            res.add(buildScanFilter(uuid));
        }
        return res;
    }

    private static ScanFilter buildScanFilter(UUID ibeaconUUID) {

        byte[] semr = Constants.serializeUUID(ibeaconUUID);
        ScanFilter.Builder builder = new ScanFilter.Builder();

        // Apple manufacturer data: the 16 UUID bytes follow the 2-byte iBeacon prefix,
        // and the mask matches only those UUID bytes.
        byte[] manData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Only indices 2 to 17 are masked with 0xff, so the first two bytes and the trailing
        // major, minor and power bytes are not compared, and every beacon with this UUID matches
        // whatever its major and minor are.
        byte[] manMod = new byte[]{0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0, 0, 0};

        System.arraycopy(semr, 0, manData, 2, 16);
        builder.setManufacturerData(0x004c, // Company id
                manData,
                manMod);
        return builder.build();
    }

    public void stopLeScan() {
        // Both stop and flush do nothing if startLeScan never got a scanner, and they pass the
        // same callback instance that identifies the running scan.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    public void flush() {
        if (scanner != null) {
            scanner.flushPendingScanResults(scanCallback);
        }
    }
}
