/*
 * Keeps a persisted monitoring state (Off, Background, SearchVenue, FoundVenue) in the
 * "YooBeeMonitPref" preferences and drives geofencing, BLE background scanning and WorkManager
 * jobs from it. Geofences are stored as a JSON list in the same preferences. They are handed to
 * GeofencingClient only when Background is entered and removed from it when Background is left.
 * changeState is the transition point: it tears down what the previous state started, starts what
 * the new state needs, and then writes the new state. getVenueId and getVenue return the stored
 * venue id, or the venue for it, only while the state is FoundVenue.
 */
package com.ralberix.android.monitoring;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralberix.android.SimpleYooBeeConfiguration;
import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.impl.ModelIdentifiers;
import com.ralberix.android.model.Circle;
import com.ralberix.android.model.Venue;
import com.ralberix.android.webservice.AffiliationResponse;
import com.ralberix.android.webservice.Affiliations;
import com.ralberix.android.webservice.ParseJSON;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class is for monitoring the venue surroundings for the initial discovery of venues.
 * Start and stop calls configure the monitoring functionality. The YOOBEE_ENTER_VENUE and
 * YOOBEE_EXIT_VENUE broadcast intents are sent to the receiver configured with
 * setBroadcastReceiver.
 * <p>
 * Registering geofences and polling the last known location require the ACCESS_FINE_LOCATION
 * permission. Bluetooth LE scanning is disabled by default.
 *
 */
public final class YooBeeMonitoring {

    /**
     * Broadcast intent emitted as a result of entering the surroundings of a yooBee venue.
     */
    public static final String YOOBEE_ENTER_VENUE = "com.ralberix.android.monitoring.YOOBEE_ENTER_VENUE";

    /**
     * Broadcast intent emitted as a result of leaving the surroundings of a yooBee venue.
     */
    public static final String YOOBEE_EXIT_VENUE = "com.ralberix.android.monitoring.YOOBEE_EXIT_VENUE";

    /**
     * This is the fixed request code of the geofence PendingIntent. With FLAG_UPDATE_CURRENT and
     * the same target receiver, each registration reuses and updates one PendingIntent.
     */
    private static final Integer requestCode = 1321;

    /**
     * Start monitoring of the venue surroundings when in background.
     *
     * @param context The application context
     */
    public static synchronized void startInBackground(Context context) {
        // Calling this while already in Background still runs a full transition: geofences are
        // unregistered and re-registered, and the BLE scan is stopped and restarted if enabled.
        Logging.logYooBeeStart(context);

        changeState(context, State.Background);

        //Check for any new affiliation information and start background if something is found
        refreshAffiliations(context);
    }

    /**
     * Start monitoring in an already discovered venue.
     *
     * @param context The application context
     * @param venueId The id of the venue to start monitoring in
     */
    public static synchronized void startInVenue(Context context, Long venueId) {
        // The explicit check fails fast, because enterVenue stores the id with putLong, which
        // needs a non-null value to unbox.
        if (venueId == null) {
            throw new NullPointerException();
        }
        Logging.appendToLog(context, "Starting monitoring in venue: " + venueId);

        enterVenue(context, venueId);
    }

    private static void refreshAffiliations(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The web configuration comes from the default shared preferences, not from
        // "YooBeeMonitPref".
        final SimpleYooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
        configuration.setFromPreferences(preferences);
        Affiliations.cacheAffiliationInfo(context, new AffiliationResponse() {
            @Override
            public void onNewUuidsReceived(Set<String> newUuids) {
                // The state is read again because the callback can arrive after stop or a venue
                // entry. Restarting only from Background leaves those later transitions in place.
                if(YooBeeMonitoring.getState(context) == State.Background) {
                    startInBackground(context);
                }
            }
        }, configuration);
    }

    /**
     * Stop monitoring of venue surroundings entirely.
     *
     * @param context The application context
     */
    public static synchronized void stop(Context context) {
        // Leaving Background unregisters geofences, stops the BLE scan and cancels the pending
        // restart. Leaving FoundVenue cancels venue polling. The stored geofence list and venue id
        // are kept.
        Logging.logYooBeeStop(context);

        changeState(context, State.Off);
    }

    /**
     * Enable discovery of venues by scanning for nearby BLE beacons. When enabled the phone will
     * scan for nearby BLE beacons while monitoring in the background and when polling.
     *
     * @param context         The application context
     * @param enableBleScanning Flag to determine if beacon scanning should be used
     */
    public static void setEnableBleScanning(Context context, boolean enableBleScanning) {

        BleUtils.checkBleSupport(context);
        // The flag is read only when changeState enters Background, so a change takes effect at
        // the next transition into that state, not in the current scan.
        final SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("YooBeeMonitUseBle", enableBleScanning);
        // commit writes synchronously, so an isBleScanningEnabled call right after this returns
        // the new value.
        editor.commit();
    }

    public static boolean isBleScanningEnabled(Context context) {

        final SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        return preferences.getBoolean("YooBeeMonitUseBle", false);
    }

    public static boolean isConfigured(Context context) {

        // True when BLE scanning is on or at least one geofence is stored.
        return isBleScanningEnabled(context) || !loadGeofences(context).isEmpty();
    }

    /**
     * Configure geofence area for automatic discovery of a venue. Will overwrite any already
     * existing geofence assigned to the venue id.
     *
     * @param context The application context
     * @param venue   The venue
     */
    public static void addGeofence(Context context, Venue venue) {

        // A venue needs both a bounding box and a global transform. Without either one, nothing is
        // stored and only an error is logged.
        RectF boundingBox = venue.getBoundingBox();
        if (boundingBox == null)
        {
            Log.e("YooBee-Monit", "Could not add geofence, venue has no bounding box.");
            return;
        }

        Matrix toWgs84Tx = venue.getGlobalTransform();

        if (toWgs84Tx == null)
        {
            Log.e("YooBee-Monit", "Could not add geofence, venue is not geo-referenced.");
            return;
        }

        float[] points = new float[] {
                boundingBox.centerX(),
                boundingBox.centerY(),
        };

        // mapPoints transforms the array in place. The mapped x becomes the longitude and the
        // mapped y becomes the latitude.
        toWgs84Tx.mapPoints(points);

        float longitude = points[0];
        float latitude = points[1];

        String name = "yooBee_venue_" + venue.getId();
        // The radius comes from the circle that encloses the untransformed bounding box.
        Circle circle = Circle.getCircumscribing(boundingBox);
        YooBeeGeofence geofence = new YooBeeGeofence(name, latitude, longitude, circle.radius);
        // The geofence is only stored here. It reaches GeofencingClient the next time changeState
        // enters Background.
        saveGeofence(context, geofence);
    }

    public static int numberOfGeofences(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        // An absent key parses as "[]", so a fresh install reports 0.
        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        List<YooBeeGeofence> geofences = ParseJSON.parseList(jsonString, YooBeeGeofence.class);

        return geofences.size();
    }

    public static void removeGeofence(Context context, Long venueId) {
        // The name must match the "yooBee_venue_" + id format built in addGeofence, or the remove
        // finds nothing.
        String geofenceName = "yooBee_venue_" + venueId;
        removeGeofence(context, geofenceName);
    }

    private static void saveGeofence(Context context, YooBeeGeofence geofence) {

        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        List<YooBeeGeofence> geofences = ParseJSON.parseList(jsonString, YooBeeGeofence.class);
        // Every stored entry with the same name is dropped before the add, so names stay unique in
        // the list.
        if (removeMatchingGeofences(geofences, geofence.name)) {

            Log.w("YooBee-Monit", "Overwriting existing geofence with name " + geofence.name);
        }
        geofences.add(geofence);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("YooBeeMonitGeofences", ParseJSON.toJson(geofences));

        // apply writes asynchronously, unlike the commit used for the state and settings keys.
        editor.apply();
    }

    private static void registerGeofences(Context context) {
        // Without fine location permission, nothing is registered and only a warning is logged.
        // The stored list is left as it is.
        boolean permissionGranted = ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {

            Log.w("YooBee-Monit", "Geofence not added, requires location permission");

        } else {

            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

            List<Geofence> androidGeofences = new ArrayList<>();
            for (YooBeeGeofence geofence :loadGeofences(context)) {

                // buildGeofence takes longitude before latitude, while the YooBeeGeofence
                // constructor takes latitude first, so argument order matters in both places.
                androidGeofences.add(buildGeofence(geofence.name, geofence.longitude, geofence.latitude, geofence.radius));
            }
            // When no geofences are stored, no request is sent to GeofencingClient.
            if (androidGeofences.isEmpty()) { return; }


            Intent intent = new Intent();
            // Geofence transitions are delivered to BackgroundScanReceiver through this explicit
            // intent.
            intent.setClass(context, BackgroundScanReceiver.class);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Registration is asynchronous. Success and failure are only logged, and the state
            // already written by changeState does not depend on the result.
            geofencingClient.addGeofences(buildGeofencingRequest(androidGeofences), pendingIntent)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Log.i("YooBee-Monit", "Geofences registered successfully");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception error) {
                            Log.w("YooBee-Monit", "Registering geofences failed: " + error.getMessage());
                        }
                    });
        }
    }

    private static List<YooBeeGeofence> loadGeofences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        // The list is parsed afresh from preferences on each call, so callers see the latest
        // stored set.
        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        return ParseJSON.parseList(jsonString, YooBeeGeofence.class);
    }

    private static void unregisterGeofences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        List<YooBeeGeofence> geofences = ParseJSON.parseList(jsonString, YooBeeGeofence.class);
        List<String> geofenceNames = new ArrayList<>();
        for (YooBeeGeofence geofence: geofences) {
            geofenceNames.add(geofence.name);
        }

        // Geofences are removed by request id, which is the stored name set in buildGeofence. An
        // empty list skips the call.
        if (geofenceNames.isEmpty()) { return; }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        geofencingClient.removeGeofences(geofenceNames)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Log.i("YooBee-Monit", "Geofences unregistered successfully");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("YooBee-Monit", "Unregistering geofences failed");
                    }
                });
    }

    private static GeofencingRequest buildGeofencingRequest(List<Geofence> geofences) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // INITIAL_TRIGGER_ENTER makes an enter event fire at once if the device is already inside
        // a fence when it is registered.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);

        return builder.build();
    }

    private static Geofence buildGeofence(String name,
                                          double longitude,
                                          double latitude,
                                          float radius){

        Geofence.Builder builder = new Geofence.Builder();
        // Only enter transitions are monitored and the fences never expire. Using the name as the
        // request id lets removal by name work.
        Geofence geofence = builder
                .setRequestId(name)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();

        return geofence;
    }

    //TODO Race condition here with reading from other threads
    public static void removeGeofence(Context context, String geofenceName) {

        // A fence is removed from GeofencingClient only when it was found in the stored list. A
        // name that is not stored only produces a warning.
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        List<YooBeeGeofence> geofences = ParseJSON.parseList(jsonString, YooBeeGeofence.class);
        if (removeMatchingGeofences(geofences, geofenceName)) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("YooBeeMonitGeofences", ParseJSON.toJson(geofences));

            editor.apply();

            GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

            List<String> geofenceNameList = Arrays.asList(geofenceName);
            geofencingClient.removeGeofences(geofenceNameList)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            //Nothing
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("YooBee-Monit", "Could not remove geofence " + geofenceName + " from GeofencingClient");
                        }
                    });
        } else {

            Log.w("YooBee-Monit", "Could not remove geofence " + geofenceName + " (not found)");
        }
    }

    public static void removeGeofences(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        String jsonString = preferences.getString("YooBeeMonitGeofences", "[]");
        List<YooBeeGeofence> geofences = new ArrayList<>();

        SharedPreferences.Editor editor = preferences.edit();
        // The stored list is replaced by an empty JSON array.
        editor.putString("YooBeeMonitGeofences", ParseJSON.toJson(geofences));

        editor.apply();

    }

    /**
     * This removes every entry whose name equals geofenceName and returns true if at least one was
     * removed. Iterator.remove is used so the list can be changed during the loop without a
     * ConcurrentModificationException.
     */
    private static boolean removeMatchingGeofences(List<YooBeeGeofence> geofences, String geofenceName) {

        //Remove any existing geofence with the same name
        boolean anyRemoved = false;
        Iterator<YooBeeGeofence> iterator = geofences.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().name.equals(geofenceName)) {

                iterator.remove();
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }

    /**
     * Specify the configuration of the broadcast receiver that will receive the YOOBEE_ENTER_VENUE
     * and YOOBEE_EXIT_VENUE broadcast intents.
     *
     * @param context The application context
     * @param clazz   The broadcast receiver class that will receive the intents
     */
    public static void setBroadcastReceiver(Context context, Class<? extends BroadcastReceiver> clazz) {
        final SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        final SharedPreferences.Editor editor = preferences.edit();
        // Only the class name is stored. broadcastEvent pairs it with this app's package name, so
        // the receiver must belong to the calling app.
        editor.putString("YooBeeMonitIntent", clazz.getName());
        editor.commit();
    }

    static synchronized void broadcastEvent(Context context, String intentAction) {
        Log.i("YooBee-Monit", "Monitoring : about to emit broadcast event signal");
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);

        Logging.appendToLog(context, "YooBeeMonitoring broadcast: " + intentAction);

        String intent = preferences.getString("YooBeeMonitIntent", "");
        // An empty string means no receiver was ever set, and the event is dropped with an error
        // log.
        if (!intent.isEmpty()) {
            Intent enterIntent = new Intent();
            enterIntent.setClassName(context.getPackageName(), intent);

            enterIntent.setAction(intentAction);
            context.sendBroadcast(enterIntent);
        } else {
            Log.e("YooBee-Monit", "no intent action configured for broadcast");
        }
    }


    static synchronized void changeState(Context context, State state) {
        // prevState is read before any changes so the matching teardown runs. A transition from a
        // state to itself still tears down and restarts.
        final State prevState = getState(context);
        Logging.appendToLog(context, "changing monitoring state from " + prevState + " -> " + state);
        //Clear state data
        if (prevState == State.Background) {

            unregisterGeofences(context);
            BleUtils.stopBackgroundScan(context);
            MonitorWorkScheduler.cancelRestart(context);
        } else if (prevState == State.FoundVenue) {

            MonitorWorkScheduler.cancelVenuePolling(context);

        }

        //Start new state
        if (state == State.Background) {

            registerGeofences(context);
            if (isBleScanningEnabled(context)) {
                BleUtils.startBackgroundScan(context);
            }

        } else if (state == State.FoundVenue) {

            MonitorWorkScheduler.scheduleVenuePolling(context);
        }

        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The ordinal is stored, and getState indexes State.values() with it. Reordering or
        // inserting enum constants would change the meaning of stored values.
        editor.putInt("YooBeeMonitState", state.ordinal());
        // commit is synchronous, so a getState call right after this sees the new state.
        editor.commit();
    }

    static synchronized void enterVenue(Context context, Long venueId) {

        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The id is written before changeState, so anything that reads the FoundVenue state also
        // finds the venue id.
        editor.putLong("YooBeeMonitVenue", venueId);
        editor.commit();
        changeState(context, State.FoundVenue);

    }

    /**
     * Will return the currently discovered venue id or null if none is discovered.
     * @param context The application context
     * @return The venue id or null if none has been discovered.
     */
    public static synchronized Long getVenueId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        // A missing key defaults to 0, which is the ordinal of Off.
        int stateIndex = preferences.getInt("YooBeeMonitState", 0);
        State state = State.values()[stateIndex];
        if (state == State.FoundVenue) {
            Long venueId = preferences.getLong("YooBeeMonitVenue", 0);
            // A stored 0 is treated as no venue, so a venue with id 0 is reported as null.
            return venueId != 0 ? venueId : null;
        }
        return null;
    }

    /**
     * Will return the currently discovered venue or null if none is discovered. The venue is
     * loaded from the model cache.
     *
     * @param context The application context
     * @return The venue or null if none has been discovered or if it could not be loaded from the cache.
     */
    public static synchronized Venue getVenue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        int stateIndex = preferences.getInt("YooBeeMonitState", 0);
        State state = State.values()[stateIndex];
        if (state == State.FoundVenue) {
            Long venueId = preferences.getLong("YooBeeMonitVenue", 0);
            if (venueId != 0) {

                SimpleYooBeeConfiguration configuration = new SimpleYooBeeConfiguration();
                configuration.setFromPreferences(PreferenceManager.getDefaultSharedPreferences(context));

                // The venue comes only from the model cache for this id. Identifiers that are not
                // cached give null.
                ModelIdentifiers identifiers = ModelCache.loadIdentifiers(context, configuration, venueId);
                return identifiers != null ? identifiers.venue : null;
            }
        }
        return null;
    }

    public static synchronized State getState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("YooBeeMonitPref", Context.MODE_PRIVATE);
        int stateIndex = preferences.getInt("YooBeeMonitState", 0);
        return State.values()[stateIndex];
    }

    public static Boolean isStarted(Context context) {
        // SearchVenue and FoundVenue both count as started, not only Background.
        return getState(context) != State.Off;
    }

    /**
     * Manually checks whether the last known location lies inside a configured geofence and
     * notifies the callback if it does. If beacon scanning is enabled this also polls for
     * nearby beacons.
     *
     * @param context The application context.
     * @param callback The callback notified on a match.
     */
    public static void poll(Context context, PollingCallback callback) {

        // The callback can fire more than once per poll: once for each geofence that contains the
        // last location, plus any BLE result.
        checkProximity(context, callback);

        if(isBleScanningEnabled(context)){
            BleUtils.pollWithCallback(context, callback);
        }
    }

    private static void checkProximity(Context context, PollingCallback callback) {

        boolean permissionGranted = ActivityCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
        // The geofence check is skipped without any log when permission is missing or no geofences
        // are stored.
        if(!permissionGranted) { return; }

        List<YooBeeGeofence> geofences = loadGeofences(context);
        if(geofences.isEmpty()) { return; }

        FusedLocationProviderClient fusedLocationClient
                = LocationServices.getFusedLocationProviderClient(context);
        // The last known location can be null when no fix is available, and that case ends the
        // check silently.
        fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                if (location == null) {
                    return;
                }

                for (YooBeeGeofence geofence :geofences) {
                    // Only the coordinates of this Location are used, so the provider name does
                    // not matter.
                    Location geofenceLocation = new Location("");
                    geofenceLocation.setLongitude(geofence.longitude);
                    geofenceLocation.setLatitude(geofence.latitude);

                    float distance = location.distanceTo(geofenceLocation);

                    // distanceTo returns meters. For example, with a radius of 100 the callback
                    // fires at 80 m from the center but not at 120 m.
                    if (distance <= geofence.radius) {

                        callback.onResult();
                    }
                }
            }
        });
    }

    /**
     * The ordinal of each constant is persisted under "YooBeeMonitState", so the order of the
     * constants is part of the stored format.
     */
    public enum State {
        Off,
        Background,
        SearchVenue,
        FoundVenue
    }

    /**
     * State associated with a geofence that we will request android to monitor on our behalf.
     */
    private static class YooBeeGeofence {
        final String name;
        final double longitude;
        final double latitude;
        final float radius;

        /**
         * Instances are stored in and read back from the JSON list. The constructor takes latitude
         * before longitude, and the fields are declared in the opposite order.
         */
        public YooBeeGeofence(String name, double latitude, double longitude, float radius) {
            this.name = name;
            this.longitude = longitude;
            this.latitude = latitude;
            this.radius = radius;
        }
    }
}
