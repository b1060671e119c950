/*
 * Handles three kinds of background wake-up that all end in the same step. These are Android 8+
 * PendingIntent scan results ("scan-result-1"), beacon lists forwarded by BackgroundScanService
 * ("scan-result-2"), and any other intent, which is treated as a geofence event. Each handler
 * packs beacon records or GPS coordinates into an intent extra, enqueues a venue search and moves
 * monitoring to the SearchVenue state. Wake-ups that arrive while monitoring is not in the
 * Background state are logged and dropped without touching the intent.
 */
package com.ralberix.android.monitoring;

import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;

public class BackgroundScanReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with BackgroundScanService and the venue search. The beacon key carries an
     * ArrayList of BleBeaconRecord, and the GPS key carries a GpsCoordinate.
     */
    public static final String YOOBEE_EXTRA_LIST_BEACONS = "extra-beacon-ids";
    public static final String YOOBEE_EXTRA_GPS_COORDS = "extra-gps-coords";

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        YooBeeMonitoring.State state = YooBeeMonitoring.getState(context);
        // The state check runs before the null-intent check, so discarded wake-ups are still
        // logged.
        if (state != YooBeeMonitoring.State.Background) {
            Logging.appendToLog(context, "BackgroundScanReceiver.onReceive()" +
                    " ----> discarding");
            return;
        }
        if (intent == null)
            return;
        Logging.appendToLog(context, "BackgroundScanReceiver.onReceive()");
        if ("scan-result-1".equals(intent.getAction())) {
            handleScanResults(context, intent);
        } else if ("scan-result-2".equals(intent.getAction())) {
            handleBeaconIds(context, intent);
        } else {
            // Any action matching neither scan name, including a null action, is handed to the
            // geofence path.
            handleGeofenceEvent(context, intent);
        }
    }

    private void handleScanResults(Context context, Intent intent) {
        // При ANDROID >= v8.0 обрабатываем сканирование с помощью сканера
        if (intent.getExtras() == null)
            return;
        // This is the platform key under which a PendingIntent-based BLE scan delivers its list of
        // ScanResult objects.
        Object listScanResult = intent.getExtras().get("android.bluetooth.le.extra.LIST_SCAN_RESULT");
        if (listScanResult == null)
            return;
        ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) listScanResult;
        ArrayList<BleBeaconRecord> beaconIds = new ArrayList<BleBeaconRecord>();
        for (ScanResult sr : scanResults) {
            BleBeaconRecord beaconRecord = new BleBeaconRecord(sr.getDevice(), sr.getScanRecord().getBytes());
            // contains relies on BleBeaconRecord equality, so a beacon reported several times in
            // one batch is forwarded once. The check is linear, so a batch of n results costs up
            // to n*n comparisons.
            if (beaconIds.contains(beaconRecord)) // лучше проверить на дубли
                continue;
            beaconIds.add(beaconRecord);
        }
        Intent passIntent = new Intent();
        passIntent.putExtra(YOOBEE_EXTRA_LIST_BEACONS, beaconIds);
        VenueSearchService.enqueueSearch(context, passIntent);
        YooBeeMonitoring.changeState(context, YooBeeMonitoring.State.SearchVenue);
    }

    /**
     * Lists arriving here were already deduplicated by BleScanner, so they are forwarded
     * unchanged.
     */
    private void handleBeaconIds(Context context, Intent intent) {
        if (intent.getExtras() == null)
            return;
        Object listBeaconIds = intent.getExtras().get(YOOBEE_EXTRA_LIST_BEACONS);
        if (listBeaconIds == null)
            return;
        ArrayList<BleBeaconRecord> beaconIds = (ArrayList<BleBeaconRecord>) listBeaconIds;
        Intent passIntent = new Intent();
        passIntent.putExtra(YOOBEE_EXTRA_LIST_BEACONS, beaconIds);
        VenueSearchService.enqueueSearch(context, passIntent);
        YooBeeMonitoring.changeState(context, YooBeeMonitoring.State.SearchVenue);
    }

    private void handleGeofenceEvent(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Only ENTER transitions start a search. Dwell and exit transitions, errored events and
        // intents that carry no geofencing data return without changing state.
        if (event == null || event.hasError() ||
                event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER)
            return;
        Location location = event.getTriggeringLocation();
        // The location is copied into the Serializable GpsCoordinate so it can travel as an intent
        // extra.
        GpsCoordinate coords = new GpsCoordinate();
        coords.latitude = location.getLatitude();
        coords.longitude = location.getLongitude();
        coords.accuracy = location.getAccuracy();
        Intent passIntent = new Intent();
        passIntent.putExtra(YOOBEE_EXTRA_GPS_COORDS, coords);
        VenueSearchService.enqueueSearch(context, passIntent);
        YooBeeMonitoring.changeState(context, YooBeeMonitoring.State.SearchVenue);
    }
}
