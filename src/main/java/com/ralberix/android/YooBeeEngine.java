/*
 * Turns raw beacon, heading, step and GPS measurements into indoor or outdoor positions by finding
 * the venue model that matches the beacons or GPS fix, building a native Tracker for it and
 * feeding it each measurement. All measurement handling, lifecycle calls and server callbacks are
 * queued on one single-thread executor, so engine fields change in one order. With no tracker yet,
 * measurements are buffered and used to search the local cache or the server for a venue; a found
 * model is applied, the tracker is built in a later executor task and the buffered measurements
 * are replayed. Positions come back through the Tracker's savePosition override, which updates the
 * state, the geofences and the position listener. reset, reached from stop, restart and some
 * pauses, drops all per-venue state and cancels any outstanding server callback.
 */
package com.ralberix.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.impl.NativeMeasurement;
import com.ralberix.android.impl.Tracker;
import com.ralberix.android.impl.Utils;
import com.ralberix.android.model.Beacon;
import com.ralberix.android.model.Coordinate3D;
import com.ralberix.android.model.Model;
import com.ralberix.android.model.RssiModel;
import com.ralberix.android.model.Venue;
import com.ralberix.android.webservice.Affiliations;
import com.ralberix.android.webservice.AsyncModelResponse;
import com.ralberix.android.webservice.AsyncResponse;
import com.ralberix.android.webservice.Models;
import com.ralberix.android.webservice.NetworkAvailability;
import com.ralberix.android.webservice.ParseJSON;
import com.ralberix.android.webservice.Venues;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class YooBeeEngine implements PositioningEngine {
    public static final boolean DevelopInHerentOffice = false;
    private YooBeeConfiguration configuration;

    /**
     * The application context is kept, not the caller's, so the engine can outlive an activity
     * that creates it.
     */
    public YooBeeEngine(Context context) {
        appContext = context.getApplicationContext();
        geofenceManager = new GeofenceManager(context.getApplicationContext());
        // The single thread runs every consume, lifecycle and callback task in turn, so they need
        // no other locking between them.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void clearCache() {
        ModelCache.clearCache(appContext);
    }

    private void scanFile(File file, String mimeType) {
        MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
    
    /**
     * Builds a fresh log directory named after the given folder, then the date, then the time in
     * Brussels local time, under the app's external files directory. Any stream left from an
     * earlier call is closed first. A failure is only logged, and logging then stays off.
     */
    private void openLogFile(String filename) {
        // A trailing slash is added so the folder name and the date part end up as separate path
        // segments.
        if (!filename.endsWith("/")) {
            filename = filename + "/";
        }
        TimeZone tZone = TimeZone.getTimeZone("Europe/Brussels");
        GregorianCalendar gCal = new GregorianCalendar(tZone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en", "BE"));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", new Locale("en", "BE"));
        dateFormat.setTimeZone(tZone);
        timeFormat.setTimeZone(tZone);
        Date now = gCal.getTime();
        File dir = new File(appContext.getExternalFilesDir(null), filename + dateFormat.format(now) + "/" + timeFormat.format(now));
        dir.mkdirs();
        logFile = new File(dir, "engine.csv");        
        Log.i("YooBee", "Opening file: " + logFile.getAbsolutePath() + " for writing");
        if (logStream != null) {
            try {
                logStream.close();
            } catch (IOException e) {
                Log.e("YooBee", "Couldn't close previous log file", e);
            }
        }
        try {
            logFile.createNewFile();
            // Registers the file with the media scanner; setState rescans it when the engine
            // returns to Uninitialized.
            scanFile(logFile, "text/plain");
            logStream = new FileOutputStream(logFile);
            // logMeasurement writes through this channel, and consume uses a non-null channel as
            // the sign that logging is on.
            logChannel = logStream.getChannel();            
        } catch (FileNotFoundException e) {
            Log.wtf("YooBee", "File not found exception?!", e);
        } catch (IOException e) {
            Log.e("YooBee", "Couldn't create file", e);
        }

    }

    public void enableLogging(String filename) {
        openLogFile(filename);
    }

    public State getState() {
        return state;
    }

    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    public void setStateListener(EngineStateListener listener) {
        stateListener = listener;
    }

    /**
     * Wraps an endpoint and token in a SimpleYooBeeConfiguration; the configuration is passed to
     * every cache lookup and server request made later.
     */
    public void configure(String endpointUrl, String token) {
        SimpleYooBeeConfiguration config = new SimpleYooBeeConfiguration();
        config.setApiURL(endpointUrl);
        config.setoAuthToken(token);
        setConfiguration(config);
    }

    public void setConfiguration(YooBeeConfiguration config) {
        this.configuration = config;
    }

    public YooBeeConfiguration getConfiguration() {
        return configuration;
    }

    public Map<String, Long> getAllTypeIds() {
        return new HashMap<String, Long>();
    }
    
    /**
     * Runs on the executor so it is ordered with lifecycle calls and server callbacks.
     * Measurements are dropped while stopped, paused or PositioningUnavailable.
     */
    public void consume(final Measurement measurement) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (!running || pausedAt != null) {
                    Log.w("YooBee", "engine is " + (pausedAt != null ? "paused" : "stopped") + ", not consuming measurement");
                    return;
                }
                if (state == State.PositioningUnavailable) {
                    Log.w("YooBee", "positioning unavailable, not consuming measurement");
                    return;
                }
                // Raw input is logged before processing, so a measurement that fails processing
                // still appears in the CSV.
                if (logChannel != null) {
                    logMeasurement(measurement);
                }
                // submit keeps any exception in a Future that is thrown away, so it is caught and
                // printed here to keep it visible.
                try {
                    processMeasurement(measurement);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Before a tracker exists this reports true, so callers keep sending measurements that can
     * drive the venue search.
     */
    public boolean canPosition() {
        if (tracker == null) {
            return true;
        }
        return tracker.canPosition();
    }

    public Venue getVenue() {
        return model!=null ? model.getVenue() : null;
    }

    /**
     * Without a tracker the measurement is buffered for replay and used to look for a venue. With
     * a tracker, it is converted into the shared NativeMeasurement: headings, steps and an
     * optional GPS fix, then one RSSI per known beacon. After processing, the tracker may ask for
     * one more cell.
     */
    private void processMeasurement(Measurement measurement) {
        if (tracker == null) {
            // applyModel's executor task replays this list once the tracker is built, so
            // measurements taken while the model loads are not lost.
            pendingMeasurements.add(measurement);
            processBeaconMeasurements(
                    measurement.beaconMeasurements,
                    measurement.tagMeasurement.gpsLatitude,
                    measurement.tagMeasurement.gpsLongitude,
                    measurement.tagMeasurement.gpsAccuracy
            );
            return;
        }
        int sequenceNumber = Utils.toUnsignedInt(measurement.sequenceNumber);
        long timeStamp = System.currentTimeMillis() / 1000;
        // The same NativeMeasurement object is reused for every measurement and cleared here; the
        // timestamp is wall-clock seconds, not the time of the tag's reading.
        nativeMeasurement.reset(sequenceNumber, timeStamp);

        if (measurement.tagMeasurement.magnetoHeading != null) {
            // The unsigned byte is scaled by -2 to degrees, then converted to radians. For example
            // 45 gives -90 degrees, which is -π/2; 100 gives -200 degrees, about -3.49 rad, which
            // is below -π and is wrapped by adding 2π to about 2.79 rad.
            double rad = 1.0 * Utils.toUnsignedInt(measurement.tagMeasurement.magnetoHeading) * -2 / 180.0 * Math.PI;
            if (rad < -Math.PI) {
                rad += 2 * Math.PI;
            }
            nativeMeasurement.setMagnetoHeading(rad);
        }
        
        if (measurement.tagMeasurement.gyroHeading != null) {
            double rad = 1.0 * Utils.toUnsignedInt(measurement.tagMeasurement.gyroHeading) * -2 / 180.0 * Math.PI;
            if (rad < -Math.PI) {
                rad += 2 * Math.PI;
            }
            nativeMeasurement.setGyroHeading(rad);
        }

        nativeMeasurement.setSteps(measurement.tagMeasurement.steps.byteValue());

        // A GPS fix is converted into venue-local coordinates with the inverse of the venue's
        // global transform. Local points map to (longitude, latitude) through that transform, so
        // longitude goes in the first slot.
        if (measurement.tagMeasurement.gpsLatitude != null) {
            Matrix m = model.getVenue().getGlobalTransform();
            if (m != null) {
                Matrix _m = new Matrix();
                m.invert(_m);
                float[] mapped = new float[] {
                     (float) measurement.tagMeasurement.gpsLongitude.doubleValue(),
                     (float) measurement.tagMeasurement.gpsLatitude.doubleValue()
                };
                _m.mapPoints(mapped);
                PointF latLon = new PointF(mapped[0], mapped[1]);
                RectF boundingBox = model.getVenue().getBoundingBox();
                // The fix is used only when it falls inside the venue's local bounding box, or
                // when the venue has none.
                if (boundingBox == null || boundingBox.contains(latLon.x, latLon.y)) {                
                    nativeMeasurement.setPositionFromGps(latLon.x, latLon.y, measurement.tagMeasurement.gpsAccuracy.floatValue());                    
                    // Outdoor cells covering the point are loaded only when the tracker has none
                    // there yet. Each cell comes from the tracker's cache if possible, otherwise
                    // from the model's JSON. A cell whose JSON can't be read is skipped, and RSSI
                    // models are attached only to cells the tracker accepted.
                    if (!tracker.haveOutdoorCell(latLon.x, latLon.y)) {
                        for (long outdoorCellId : model.getCellIds(latLon)) {
                            boolean cellAdded;
                            if (tracker.haveCellCached(outdoorCellId)) {
                                cellAdded = tracker.addOutdoorCellCached(latLon.x, latLon.y, outdoorCellId);
                            } else {
                                String cellJson;
                                try {
                                    cellJson = model.getCellJson(outdoorCellId);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                cellAdded = tracker.addOutdoorCell(latLon.x, latLon.y, outdoorCellId, cellJson);
                            }
                            if (cellAdded) {
                                for (RssiModel rssiModel : model.getRssiModels(outdoorCellId)) {
                                    tracker.addRssiModel(rssiModel.getZonesCell(), rssiModel.getAnchorsCell(), rssiModel.getModel());
                                }
                            }
                        }
                    }
                }
            }
        }

        int n = 0;
        // Counts the beacons actually given to the tracker; the count is only used in the log line
        // after the loop.
        for (Measurement.BeaconMeasurement bm : measurement.beaconMeasurements) {
            Beacon beacon = null;
            // beaconsByFloor is non-null only after loadFloorModel. In that mode beacons are
            // matched by floor id and deployment id. Otherwise the lowercase MAC is tried first,
            // then the iBeacon id.
            if (beaconsByFloor != null) {
                long floorId = bm.floorId;
                int macOfFloorId = bm.deploymentId;
                Map<Integer, Beacon> beaconsOfFloor = beaconsByFloor.get(floorId);
                if (beaconsOfFloor != null) {
                    beacon = beaconsOfFloor.get(macOfFloorId);
                }
            } else {
                String addr = Utils.byteArrayToMacString(bm.anchorMac).toLowerCase();
                beacon = beaconsByMac.get(addr);
                if (beacon == null) {
                    // try to look it up by iBeacon-id
                    beacon = beaconsByIBeacon.get(bm.getIBeaconId());
                }
            }
            if (beacon == null) {
                if (bm.anchorMac != null) {
                    // Set.add returns false for a MAC already seen, so each unknown MAC is printed
                    // only once per engine instance.
                    if (loggedUnusedMacs.add(Utils.byteArrayToMacString(bm.anchorMac))) {
                        System.err.println("Not using beacon: " + Utils.byteArrayToMacString(bm.anchorMac));
                    }
                } else {
                    System.err.println("Not using a beacon");
                }
                continue;
            }
            boolean added = true;;
            // A cell the tracker lacks is added from its cache or from the model's JSON, using
            // this beacon's deployment id and RSSI. If adding fails, the reading is skipped. RSSI
            // models are attached only after a successful add.
            if (!tracker.haveCell(beacon.getCellId())) {
                if (!tracker.haveCellCached(beacon.getCellId())) {
                    try {
                        String cellJson = model.getCellJson(beacon.getCellId());
                        added = tracker.addCell(cellJson, venueId, beacon.getDeploymentId(), bm.rssi.byteValue());
                    } catch (IOException e) {
                        e.printStackTrace();
                        added = false;
                    }
                } else {
                    added = tracker.addCellCached(beacon.getCellId(), venueId, beacon.getDeploymentId(), bm.rssi.byteValue());
                }
                if (added) {
                    for (RssiModel rssiModel : model.getRssiModels(beacon.getCellId())) {
                        tracker.addRssiModel(rssiModel.getZonesCell(), rssiModel.getAnchorsCell(), rssiModel.getModel());
                    }
                }
            }
            if (!added) {
                System.err.println("Not using beacon: " + beacon.getCellId() + " " + beacon.getDeploymentId());
                continue;
            }
            // The signed RSSI is corrected by the beacon's tx efficiency. For example an RSSI of
            // -70 with a tx efficiency of -5 becomes -65.
            int rssi = bm.rssi.byteValue();
            if (beacon.getTxEfficiency() != null) {
                rssi -= beacon.getTxEfficiency();
            }
            nativeMeasurement.addRssi(beacon.getCellId(), beacon.getDeploymentId(), rssi, bm.count);
            ++n;
        }
        long tBefore = System.currentTimeMillis();
        Log.i("YooBee", "Will process measurement " + sequenceNumber + " (n=" + n + "/" + measurement.beaconMeasurements.size() + ") at " + tBefore);
        tracker.process(nativeMeasurement);
        long tAfter = System.currentTimeMillis();
        Log.i("YooBee", "Done processing measurement " + sequenceNumber + " at " + tAfter);
        Log.i("YooBee", "Took " + (tAfter - tBefore) + " ms");
        // After processing, the tracker can name one extra cell it needs, or -1 for none. It is
        // loaded from the cache or from JSON, and its RSSI models are then attached. A read
        // failure leaves added false, so no models are attached.
        long wanted = tracker.cellWanted();
        if (wanted != -1) {
            boolean added;
            if (!tracker.haveCellCached(wanted)) {
                added = false;
                try {
                    String cellJson = model.getCellJson(wanted);
                    added = tracker.addCellWanted(cellJson);
                } catch (IOException e) {
                }
            } else {
                added = tracker.addCellCachedWanted(wanted);
            }
            if (added) {
                for (RssiModel rssiModel : model.getRssiModels(wanted)) {
                    tracker.addRssiModel(rssiModel.getZonesCell(), rssiModel.getAnchorsCell(), rssiModel.getModel());
                }
            }
        }
    }

    /**
     * Writes one CSV line: steps, magneto heading, gyro heading, latitude, longitude and accuracy,
     * then a MAC, iBeacon log string and RSSI triple per beacon. Null fields are written as the
     * text null.
     */
    private void logMeasurement(Measurement measurement) {
        try {
            StringBuilder sb = new StringBuilder();            
            
            // byteToInteger keeps the byte signed, so a heading byte processed as 200 is logged
            // here as -56.
            sb.append(byteToInteger(measurement.tagMeasurement.steps));
            sb.append(",");
            sb.append(byteToInteger(measurement.tagMeasurement.magnetoHeading));
            sb.append(",");
            sb.append(byteToInteger(measurement.tagMeasurement.gyroHeading));
            sb.append(",");
            sb.append(measurement.tagMeasurement.gpsLatitude);
            sb.append(",");
            sb.append(measurement.tagMeasurement.gpsLongitude);
            sb.append(",");
            sb.append(measurement.tagMeasurement.gpsAccuracy);
            for(Measurement.BeaconMeasurement bm : measurement.beaconMeasurements) {
                sb.append(",");
                sb.append(Utils.byteArrayToMacString(bm.anchorMac));
                sb.append(",");
                sb.append(bm.getIBeaconId() != null ? bm.getIBeaconId().toLogString() : null);
                sb.append(",");
                sb.append(bm.rssi);
            }            
            sb.append("\n");
            writeAscii(logChannel, sb);
        } catch (Exception e) {
            Log.e("YooBee", "Could not log packet: ", e);
        }

    }

    private static Integer byteToInteger(Byte b) {
        if (b == null) {
            return null;
        }
        return (int)b.byteValue();
    }

    /**
     * Characters outside US-ASCII are replaced by String.getBytes with '?'. Write errors are
     * logged, not thrown.
     */
    private void writeAscii(FileChannel out, StringBuilder sb) {
        try {
            out.write(ByteBuffer.wrap(sb.toString().getBytes(Charset.forName("US-ASCII"))));
        } catch (UnsupportedCharsetException e) {
            Log.wtf("YooBee", "US-ASCII does not exist?", e);
        } catch (IOException e) {
            Log.e("YooBee", "Can't write headers?");
        }
    }

    /**
     * Searches for a venue model from the buffered measurements. A pending search, download or
     * initialization makes it return at once, so only one lookup runs at a time. If the first
     * beacon carries a floor id, the floor-based cache lookup is used. Otherwise beacon MACs and
     * iBeacon ids are collected, skipping those the server has already rejected, and the local
     * cache is tried before the server.
     */
    private void processBeaconMeasurements(List<Measurement.BeaconMeasurement> beaconMeasurements, Double latitude, Double longitude, Float accuracy) {
        if (state==State.SearchingVenue || state==State.DownloadingModel || state==State.Initializing) {
            Log.i("YooBee", "Skiping measurement for searching since state is " + state);
            return;
        }
        // Only the first measurement's floor id is checked, and only when the list is not empty;
        // an empty list takes the MAC and GPS path.
        if (!beaconMeasurements.isEmpty() && beaconMeasurements.get(0).floorId != null) {
            loadFloorModel(beaconMeasurements);
        } else {
            List<String> macs = new ArrayList<String>();
            List<IBeaconId> iBeacons = new ArrayList<IBeaconId>();
            for (Measurement.BeaconMeasurement bm : beaconMeasurements) {
                String beaconMac = Utils.byteArrayToMacString(bm.anchorMac).toLowerCase();
                if (!failedMacs.contains(beaconMac)) {
                    macs.add(beaconMac);
                }
                IBeaconId id = bm.getIBeaconId();
                if (id!=null && !failedIBeacons.contains(id)) {
                    iBeacons.add(id);
                }
            }
            // After a 250 response, GPS is left out of new searches until the fix moves at least
            // movementThreshold in latitude or longitude. For example, with a threshold of 0.001
            // and last latitude 50.0, a new latitude of 50.0005 and a similar longitude change
            // leave GPS out.
            boolean skipGps = movementThreshold != null && latitude != null && lastLatitude != null && (
                    Math.abs(latitude - lastLatitude) < movementThreshold &&
                    Math.abs(longitude - lastLongitude) < movementThreshold);

            Double _latitude = skipGps ? null : latitude;
            Double _longitude = skipGps ? null : longitude;
            Float _accuracy = skipGps ? null : accuracy;
            // Only MACs and GPS are checked here; with neither, the engine goes back to
            // Uninitialized and waits for the next measurement.
            if (macs.isEmpty() && _latitude == null) {
                setState(State.Uninitialized);
            } else {
                Model cached = findCachedModel(macs, iBeacons, _latitude, _longitude, _accuracy);
                if (cached==null) {
                    if (!NetworkAvailability.isInternetAvailable(appContext)) {
                        setState(State.NetworkError);
                        return;
                    }
                    setState(State.SearchingVenue);
                    final Double searchLatitude = _latitude;
                    final Double searchLongitude = _longitude;
                    VenueSearchCallback venueSearchCallback = new VenueSearchCallback() {
                        @Override
                        public void onRequestFinished(final int responseCode, final String responseText) {
                            postIfActive(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("YooBee", "Got venue search response: " + responseCode);
                                    // A 200 response carries a venue whose model is downloaded
                                    // next. Any other non-zero code marks the searched MACs and
                                    // iBeacons as failed so later searches leave them out. Code
                                    // 250 also records the search position and reads the response
                                    // body as the movement threshold. Code 0 marks nothing. Every
                                    // non-200 path ends in Uninitialized, so a later measurement
                                    // can search again.
                                    if (responseCode == 200) {
                                        Venue venue = ParseJSON.parseObject(responseText, Venue.class);
                                        downloadModel(venue.getId());
                                    } else {
                                        if (responseCode != 0) {
                                            failedIBeacons.addAll(iBeacons);
                                            failedMacs.addAll(macs);
                                            if (responseCode == 250) {
                                                lastLatitude = searchLatitude;
                                                lastLongitude = searchLongitude;
                                                try {
                                                    movementThreshold = Double.valueOf(responseText);
                                                } catch(Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        setState(State.Uninitialized);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onRequestFailed() {
                            postIfActive(new Runnable() {
                                @Override
                                public void run() {
                                    Log.w("YooBee", "Could not connect to server");
                                    setState(State.Uninitialized);
                                }
                            });
                        }
                    };
                    // Keeping the callback lets reset cancel it, so a response that arrives after
                    // a stop or restart is ignored.
                    pendingCallback = venueSearchCallback;
                    Venues.handleSearch(macs, iBeacons, _latitude, _longitude, appContext, venueSearchCallback, configuration);
                } else {
                   refreshModel(cached);
                }
            }
        }
    }
    /**
     * Notifies the listener only on a real change, so repeated calls with the same state are
     * silent. Entering Uninitialized also forces the log to storage and rescans the log file.
     */
    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        Log.i("YooBee", "New state: " + state);
        if (stateListener != null) {
            stateListener.stateChanged(state);
        }
        if (newState == State.Uninitialized   ) {
            if (logChannel != null) {
                try {
                    logChannel.force(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (logFile != null) {
                scanFile(logFile, "text/plain");
            }
        }
    }

    /**
     * Applies the cached model at once. When online, it also asks the server for a newer version
     * using the cached last-modified date. A 200 with a model goes to handleModelUpdate, which
     * restarts the engine if that venue is still current.
     */
    private void refreshModel(final Model cached) {
        if (NetworkAvailability.isInternetAvailable(appContext)) {
            Models.asyncLoad(cached.getVenue().getId(), appContext, cached.getVenue().lastModifiedDate(), new AsyncModelResponse() {
                @Override
                public void onModelLoaded(Model model, int responseCode) {
                    Log.i("YooBee", "Got model load response: " + responseCode);
                    if (responseCode == 200 && model != null) {
                        handleModelUpdate(cached.getVenue().getId());
                    }
                }

                @Override
                public void onRequestFailed() {

                }
            }, configuration);
        }
        Log.i("YooBee", "Using cached model");
        applyModel(cached);
    }

    /**
     * Beacon identifiers are tried first and GPS only if they find no model. It returns null when
     * neither lookup is possible or neither succeeds.
     */
    private Model findCachedModel(List<String> macs, List<IBeaconId> iBeacons, Double latitude, Double longitude, Float accuracy) {
        Model cached = null;
        if (!macs.isEmpty() || !iBeacons.isEmpty()) {
            cached = ModelCache.loadModel(appContext, configuration, macs, iBeacons);
        }
        if (cached == null && latitude != null) {
            cached = ModelCache.loadModel(appContext, configuration, latitude, longitude, accuracy);
        }
        return cached;
    }

    /**
     * Loads a model by the first measurement's floor id and indexes its beacons by floor id and
     * deployment id. The model's own beacons go in first. Beacons listed in each cell's JSON under
     * "floor-id" and "beacons"/"deployment-id" are then added as plain Beacon objects, only for
     * ids not yet present, so model beacons win.
     */
    private void loadFloorModel(List<Measurement.BeaconMeasurement> beaconMeasurements) {
        setState(State.SearchingVenue);
        long floorId = beaconMeasurements.get(0).floorId;
        Model model = ModelCache.loadModelWithFloor(appContext, configuration, floorId);
        if (model == null) {
            setState(State.Uninitialized);
        } else {
            // applyModel resets beaconsByFloor to null, so the floor index must be built after
            // this call, not before.
            this.applyModel(model);
            this.beaconsByFloor = new HashMap<Long, Map<Integer, Beacon>>();
            for (Beacon beacon : model.getBeacons()) {
                Map<Integer, Beacon> beaconsOfFloorSet = this.beaconsByFloor.get(beacon.getFloorId());
                if (beaconsOfFloorSet == null) {
                    beaconsOfFloorSet = new HashMap<Integer, Beacon>();
                    this.beaconsByFloor.put(beacon.getFloorId(), beaconsOfFloorSet);
                }
                beaconsOfFloorSet.put(beacon.getDeploymentId(), beacon);
            }
            for (long cellId : model.getCellIds()) {
                String cellJson;
                try {
                    cellJson = model.getCellJson(cellId);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                JsonObject cellObject = new JsonParser().parse(cellJson).getAsJsonObject();
                // Each cell is parsed with Gson; a missing key or a wrong JSON type would throw
                // out of this method.
                long floorOfCellId = cellObject.get("floor-id").getAsLong();
                for (JsonElement beaconObj : cellObject.getAsJsonArray("beacons")) {
                    long macOfFloor = beaconObj.getAsJsonObject().getAsJsonPrimitive("deployment-id").getAsLong();
                    Map<Integer, Beacon> beaconsOfFloorSet = this.beaconsByFloor.get(floorOfCellId);
                    if (beaconsOfFloorSet == null) {
                        beaconsOfFloorSet = new HashMap<Integer, Beacon>();
                        this.beaconsByFloor.put(floorOfCellId, beaconsOfFloorSet);
                    }
                    if (!beaconsOfFloorSet.containsKey((int)macOfFloor)) {
                        Beacon beacon = new Beacon();
                        beacon.setCellId(cellId);
                        beacon.setDeploymentId((int)macOfFloor);
                        beacon.setFloorId(floorOfCellId);
                        beaconsOfFloorSet.put((int)macOfFloor, beacon);
                    }
                }
            }
        }
    }

    /**
     * Prefetches a venue's model into the cache, sending the cached last-modified date so the
     * server can answer 304. The handler gets true on 200, false on failure or any code other than
     * 200 and 304, and no call on 304 or when offline. A 200 also restarts the engine if that
     * venue is the current one.
     */
    public void cacheModel(final long venueId, final LoadVenueHandler handler)
    {
        if (NetworkAvailability.isInternetAvailable(appContext)) {
            Affiliations.cacheAffiliationInfo(appContext, null, configuration);
            final Model cached = ModelCache.loadModel(appContext, configuration, venueId);
            String lastModifiedDate = cached != null ? cached.getVenue().lastModifiedDate() : null;

            Models.asyncLoad(venueId, appContext, lastModifiedDate, new AsyncModelResponse() {
                @Override
                public void onModelLoaded(Model model, int responseCode) {
                    if (responseCode == 200 && model != null) {
                        handler.handleModelLoaded(true);
                        handleModelUpdate(venueId);
                    } else if (responseCode != 304) {
                        handler.handleModelLoaded(false);
                    }
                }

                @Override
                public void onRequestFailed() {
                    handler.handleModelLoaded(false);
                }
            }, configuration);
        }
    }

    /**
     * venueId is set by downloadModel and applyModel and cleared to 0 by reset, so only an update
     * for the venue now in use restarts the engine.
     */
    public void handleModelUpdate(long cacheVenueId) {
        if (venueId == cacheVenueId) {
            restart();
        }
    }

    /**
     * venueId is set before the download so handleModelUpdate matches this venue while it loads. A
     * null last-modified date asks for the full model. A failed or empty response returns the
     * engine to Uninitialized.
     */
    private void downloadModel(long venueId) {
        this.venueId = venueId;
        setState(State.DownloadingModel);
        ModelLoadCallback modelLoadCallback = new ModelLoadCallback() {
            @Override
            public void onModelLoaded(final Model model, final int responseCode) {
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("YooBee", "Got model load response: " + responseCode);
                        if (responseCode == 200 && model != null) {
                            applyModel(model);
                        } else {
                            Log.i("YooBee", "Error loading model model");
                            setState(State.Uninitialized);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed() {
                postIfActive(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("YooBee", "Error loading model model");
                        setState(State.Uninitialized);
                    }
                });
            }
        };
        pendingCallback = modelLoadCallback;
        Models.asyncLoad(venueId, appContext, null, modelLoadCallback, configuration);
    }

    /**
     * Runs on the executor. It sets the state and rebuilds the MAC and iBeacon lookup tables at
     * once, but builds the Tracker in a later executor task. Until that task runs, tracker stays
     * null and new measurements keep being buffered.
     */
    private void applyModel(Model model) {
        Venue venue = model.getVenue();
        venueId = venue.getId();
        boolean deployed = true;
        if (venue.getAnnotations() != null) {
            // Only the Undeployed annotation disables positioning. The buffered measurements are
            // then dropped, and consume ignores input while in PositioningUnavailable.
            switch(venue.getAnnotations().getDeploymentState()) {
                case Undeployed:
                    deployed = false;
                    break;
            }
        }
        if (deployed) {
            setState(State.Initializing);
        } else {
            pendingMeasurements.clear();
            setState(State.PositioningUnavailable);
        }

        this.model = model;
        this.beaconsByFloor = null;
        this.beaconsByMac = new HashMap<String, Beacon>();
        this.beaconsByIBeacon = new HashMap<IBeaconId, Beacon>();
        for (Beacon beacon : model.getBeacons()) {
            // Beacons with an empty or null MAC or UUID are left out of that table, and MAC keys
            // are lowercased to match the lookup in processMeasurement.
            if (beacon.getMac() != null && !beacon.getMac().isEmpty()) {
                beaconsByMac.put(beacon.getMac().toLowerCase(), beacon);
            }
            if (beacon.getUuid() != null && !beacon.getUuid().isEmpty()) {
                beaconsByIBeacon.put(new IBeaconId(beacon.getUuid()), beacon);
            }
        }
        geofenceManager.loadVenue(this.model.getVenue());
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // If reset or another applyModel replaced the model before this task ran, the
                // tracker is not built for the old model.
                if (YooBeeEngine.this.model != model) {
                    return;
                }
                // Tracker.configure is called with null first, then once per venue setting token,
                // before the tracker is built.
                Tracker.configure(null);
                for (String token : model.getVenue().getSettings()) {
                    Tracker.configure(token);
                }
                final Matrix globalTransform = model.getVenue().getGlobalTransform();
                tracker = new Tracker(model.getDefaultRssiModelJson()) {
                    @Override
                    protected void saveCalibrationRecord(String calibrationSummaryValuesJson) {
                        Log.d("YooBee", "--- calibration = " + calibrationSummaryValuesJson);
                    }

                    @Override
                    protected void savePosition(final long timeStamp,
                                                final boolean isOutdoor,
                                                final long floorId,
                                                final double x,
                                                final double y,
                                                final double altitude,
                                                final double sdX,
                                                final double sdY,
                                                final double unused_uncertainAltitude,
                                                final double directionBearing,
                                                final double directionCompass,
                                                final double unused_directionConfidence,
                                                final int trackerStateIndex)
                    {
                        // Only indoor positions change the engine state: the Exited tracker state
                        // maps to PositionLost and every other state to Active. Outdoor positions
                        // leave the state as it is.
                        if (!isOutdoor) {
                            switch(Position.TrackerState.values()[trackerStateIndex]) {
                                case Exited:
                                    setState(State.PositionLost);
                                    break;
                                default:
                                    setState(State.Active);
                                    break;
                            }
                        }
                        if (positionListener != null) {
                            // The anonymous Position captures the callback's values. Quality is 1
                            // for outdoor and 0 for indoor.
                            Position position = new Position() {
                                public long getTime() {
                                    return timeStamp;
                                }

                                public double getQuality() {
                                    return isOutdoor ? 1 : 0;
                                }

                                public long getFloorId() {
                                    return floorId;
                                }

                                public double getX() {
                                    return x;
                                }

                                public double getY() {
                                    return y;
                                }

                                public double getSdX() {
                                    return sdX;
                                }

                                public double getSdY() {
                                    return sdY;
                                }

                                public double getBearing() {
                                    return directionBearing;
                                }

                                public double getCompass() {
                                    return directionCompass;
                                }

                                public double getAltitude() {
                                    return altitude;
                                }

                                // Returns null when the venue has no global transform. Otherwise
                                // each getter maps local x and y through the transform on every
                                // call, where slot 0 is longitude and slot 1 is latitude. Bearings
                                // are turned into geographic bearings by transformBearing.
                                public GpsPosition getGlobalPosition() {
                                    if (globalTransform != null) {
                                        final Position self = this;
                                        return new GpsPosition() {
                                            private float[] mappedXy() {
                                                float[] mapped = new float[] {
                                                        (float) self.getX(),
                                                        (float) self.getY()
                                                };
                                                if (globalTransform != null) {
                                                    globalTransform.mapPoints(mapped);
                                                }
                                                return mapped;
                                            }

                                            @Override
                                            public double getLatitude() {
                                                return mappedXy()[1];
                                            }

                                            @Override
                                            public double getLongitude() {
                                                return mappedXy()[0];
                                            }

                                            @Override
                                            public double getAltitude() {
                                                return self.getAltitude();
                                            }

                                            @Override
                                            public double getBearing() {
                                                return toGlobalBearing(self.getBearing());
                                            }

                                            private double toGlobalBearing(double bearing) {
                                                return transformBearing(globalTransform, bearing);
                                            }

                                            @Override
                                            public double getCompass() {
                                                return toGlobalBearing(self.getCompass());
                                            }
                                        };
                                    }
                                    return null;
                                }

                                @Override
                                public TrackerState getTrackerState() {
                                    return TrackerState.values()[trackerStateIndex];
                                }
                            };
                            lastPosition = position;
                            // Geofence transitions are reported only for indoor positions (quality
                            // 0), but the fences are passed to the listener in both cases.
                            int[] fences = getCurrentGeofences(false);
                            if (position.getQuality() == 0) {
                                geofenceManager.onGeofenceTransition(fences);
                            }
                            positionListener.positionUpdate(
                                position,
                                fences
                            );
                        }
                    }
                };
                // Magnetic north for the tracker is the negative of the geographic bearing of the
                // local zero direction, plus the declination at the venue origin at altitude 0,
                // converted from degrees to radians. For example a local-axis bearing of 0.5 rad
                // and a declination of 2 degrees give about -0.465 rad.
                if (globalTransform != null) {
                    float[] zeroPos = new float[] {0, 0};
                    globalTransform.mapPoints(zeroPos);
                    double magneticDeclination = new GeomagneticField(zeroPos[1], zeroPos[0], 0, System.currentTimeMillis()).getDeclination();
                    double magneticNorthBearing = -transformBearing(globalTransform, 0) + magneticDeclination/180.0*Math.PI;
                    Log.i("YooBee", "Setting magnetic north to " + (magneticNorthBearing / Math.PI * 180) + " degrees (declination = " + magneticDeclination + ")");
                    tracker.setMagneticNorth(magneticNorthBearing);
                }
                // The NativeMeasurement is tied to this tracker. The buffered measurements are
                // replayed once it exists, so they take the normal tracker path instead of being
                // buffered again.
                nativeMeasurement = new NativeMeasurement(tracker);
                for (Measurement pendingMeasurement : pendingMeasurements) {
                    processMeasurement(pendingMeasurement);
                }
                pendingMeasurements.clear();
            }
        });
    }

    /**
     * Maps the local origin and a point 1000 units along the given local angle, with cosine on x
     * and sine on y, to longitude and latitude. It returns the angle in radians from atan2, with 0
     * meaning north.
     */
    private double transformBearing(Matrix globalTransform, double bearing) {
        float[] mapped = new float[] {
                (float)Math.cos(bearing) * 1000,
                (float)Math.sin(bearing) * 1000
        };
        globalTransform.mapPoints(mapped);
        float[] originMapped = new float[] { 0, 0 };
        globalTransform.mapPoints(originMapped);
        double xS = Math.toRadians(originMapped[1]);
        double yS = Math.toRadians(originMapped[0]);
        double xM = Math.toRadians(mapped[1]);
        double yM = Math.toRadians(mapped[0]);
        // initial great-circle bearing from the mapped origin to the mapped point
        double y = Math.sin(yM - yS) * Math.cos(xM);
        double x = Math.cos(xS) * Math.sin(xM) - Math.sin(xS) * Math.cos(xM) * Math.cos(yM - yS);
        return Math.atan2(y, x);
    }
    
    /**
     * Pairs the cancellable wrapper with the server response interface, so one venue-search object
     * can be both stored and cancelled.
     */
    abstract class VenueSearchCallback extends PendingCallback implements AsyncResponse {
    }
    
    abstract class ModelLoadCallback extends PendingCallback implements AsyncModelResponse {
    }

    /**
     * Each response is turned into a task on the engine executor that runs only if cancel has not
     * been called, which drops responses that arrive after a reset. After running, it clears
     * pendingCallback only if it is still this callback, so a newer request is not cleared.
     */
    private abstract class PendingCallback {

        private boolean cancelled = false;

        void cancel() {
            cancelled = true;
        }

        final void postIfActive(final Runnable r) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    r.run();
                    if (pendingCallback == PendingCallback.this) {
                        pendingCallback = null;
                    }
                }

            });
        }

        final YooBeeEngine outerEngine() {
            return YooBeeEngine.this;
        }
    }


    /**
     * Has no effect unless the engine is running. It drops all venue state and unpauses, so the
     * next measurement starts a new venue search.
     */
    public void restart() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    reset();
                    pausedAt = null;
                }                
            }
        });
    }

    /**
     * When resuming from a pause, the tracker is told how many whole seconds passed, so it can
     * allow for the gap before new measurements arrive.
     */
    public void start() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (pausedAt != null) {
                    long pauseTime = (long)Utils.getSecondsSince(pausedAt);
                    if (tracker != null) {
                        tracker.handleTimeLapse(pauseTime);
                    }
                    pausedAt = null;
                }
                running = true;
            }
        });
    }
    /**
     * The pause time is recorded only while running. If no model is in use yet, the engine is also
     * reset, so an unfinished search or download doesn't complete after the pause.
     */
    public void pause() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (running) {
                    pausedAt = new Date();
                }
                switch(state) {
                    case Uninitialized:
                    case SearchingVenue:
                    case DownloadingModel:
                    case NetworkError:
                        reset();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stops consuming and resets; a later start needs a new venue search before positions resume.
     */
    public void stop() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                running = false;
                pausedAt = null;
                reset();
            }
        });
    }

    public boolean isPaused() {
        return pausedAt!=null;
    }

    /**
     * Returns whole seconds since the pause started, or 0 when not paused.
     */
    public Long getPauseTime() {
        return pausedAt!=null ? (long)Utils.getSecondsSince(pausedAt) : 0;
    }

    /**
     * Clears every per-venue field, the failed-beacon lists, the movement threshold and the
     * buffer. It also empties the geofence manager and cancels any outstanding server callback.
     * The running and pause flags are left for the caller.
     */
    private void reset() {
        tracker = null;
        nativeMeasurement = null;
        model = null;
        venueId = 0;
        lastLatitude = null;
        lastLongitude = null;
        movementThreshold = null;
        failedIBeacons.clear();
        failedMacs.clear();
        pendingMeasurements.clear();
        geofenceManager.loadVenue((Venue)null);
        // Cancelling stops a late search or model response from applying a model after the reset.
        if (pendingCallback != null) {
            pendingCallback.cancel();
            pendingCallback = null;
        }
        setState(State.Uninitialized);
    }

    public GeofenceManager getGeofenceManager() {
        return geofenceManager;
    }

    public void setNavigationPath(List<Coordinate3D> navpath) {
        if (tracker != null) {
            tracker.setNavigationPath(navpath);
        }
    }

    public long getMobileId() {
        return -1;
    }

    public boolean isReady() {
        return true;
    }

    private NativeMeasurement nativeMeasurement;
    private File logFile;
    private FileOutputStream logStream;
    FileChannel logChannel;
    private final Context appContext;
    private Tracker tracker;
    private PositionListener positionListener;
    private EngineStateListener stateListener;
    private Model model;
    private Map<String, Beacon> beaconsByMac;
    private Map<IBeaconId, Beacon> beaconsByIBeacon;
    /**
     * Keyed by floor id, then by deployment id; non-null only while a model loaded through
     * loadFloorModel is in use.
     */
    private Map<Long, Map<Integer, Beacon>> beaconsByFloor;
    private Position lastPosition;
    /**
     * MACs and iBeacon ids the server has rejected; they are left out of later searches until
     * reset.
     */
    Set<String> failedMacs = new HashSet<String>();
    Set<IBeaconId> failedIBeacons = new HashSet<IBeaconId>();
    Double lastLatitude;
    Double lastLongitude;
    /**
     * Set from the body of a 250 search response; lastLatitude and lastLongitude hold the position
     * that search used.
     */
    Double movementThreshold;
    private Set<String> loggedUnusedMacs = new HashSet<String>();

    PositioningEngine.State state = State.Uninitialized;
    /**
     * Filled only while no tracker exists and replayed when the tracker is built.
     */
    private List<Measurement> pendingMeasurements = new ArrayList<Measurement>();
    private long venueId;
    private GeofenceManager geofenceManager;
    /**
     * The latest search or download callback, cancelled by reset so its response is ignored.
     */
    private PendingCallback pendingCallback;
    boolean running = false;
    /**
     * Non-null while paused; consume drops measurements and start uses it to compute the elapsed
     * time.
     */
    Date pausedAt = null;
    private ScheduledExecutorService executor;

}
