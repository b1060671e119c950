/*
 * Runs the measurement loop behind the service. It scans BLE advertisements, connects to tags that
 * advertise the YooBee service UUID, and reads phone motion and orientation sensors plus a
 * location source. Once per second it packs everything gathered since the last tick into a
 * Measurement for the consumer. Scan and GATT callbacks only parse records and submit work to a
 * single-thread scheduled executor, so BeaconTask, GattTask and sendDataTask run one at a time on
 * that thread and share the anchors map and the wheel fields; the BLE counters are copied and
 * zeroed under the ServiceMain monitor. The accelerometer listener feeds a stillness detector
 * whose transitions are posted to the main looper, where they stop or restart the orientation
 * sensors, scanning and the executor. The constructor starts everything and stop() tears it down,
 * and startScheduler recreates the executor and reschedules its periodic tasks after each
 * shutdown.
 */
package com.ralberix.android.impl;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.ralberix.android.GpsSource;
import com.ralberix.android.Measurement;
import com.ralberix.android.MeasurementConsumer;
import com.ralberix.android.webservice.AffiliationResponse;
import com.ralberix.android.webservice.Affiliations;
import com.ralberix.android.webservice.NetworkAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance per running service; creating it has side effects, because the constructor starts
 * scanning, sensors and the send loop at once.
 */
final class ServiceMain {
    /**
     * Period of sendDataTask in seconds. The RSSI averages, step count and heading snapshot in
     * each Measurement cover one such interval.
     */
    private final static int SEND_INTERVAL_S = 1;
    // threshold on the rotation matrix entries for "looking up or down"
    private static final double MAX_GRAVITY = 0.7;

    /**
     * Standstill transitions are detected on the sensor delivery thread but posted here, so
     * listener (un)registration, scan restarts and executor changes run on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives every raw accelerometer sample with its timestamp; its verdict is only acted on
     * when standstillDetectionEnabled is set.
     */
    private final StillnessDetector standstillDetector = new StillnessDetector();
    private final StepCounter stepCounter = new StepCounter();
    /**
     * Steps counted by the accelerometer listener since the last sent measurement. It is atomic
     * because the sensor thread adds to it while sendDataTask takes and zeroes it with getAndSet.
     */
    private final AtomicInteger pendingSteps = new AtomicInteger(0);

    private WifiScanner wifiScanner;
    private BluetoothAdapter bluetoothAdapter;
    private BleWrapper bleWrapper;
    /**
     * Every beacon seen, keyed by uuid, major and minor. BeaconTask creates and updates entries
     * and sendDataTask reads and resets them, both on the executor's one thread. Entries persist
     * across sends; only their RSSI totals are reset.
     */
    private final Map<IBeaconId, AnchorData> anchors = new HashMap<>();
    /**
     * Single-thread scheduled executor, created by startScheduler and shut down on standstill and
     * in stop().
     */
    private ScheduledExecutorService scheduler;
    private SocketChannel socketChannel;
    /**
     * Per-interval advertisement and notification counts, copied into the Measurement and zeroed
     * under the ServiceMain monitor in sendDataTask.
     */
    private int bleBeaconCount = 0;
    private int bleWheelCount = 0;
    private int bleGyroCount = 0;
    private int bleOtherCount = 0;

    /**
     * Time of the latest startBleScan, null while scanning is stopped. restartBluetoothTask only
     * restarts a scan that has been running at least INITAL_BT_RESTART_DELAY_M minutes.
     */
    private Date lastScanTime = null;

    /**
     * The accelerometer and step sensors stay registered so that motion can still be detected. The
     * orientation sensors, BLE scanning (which also closes every GATT link) and the executor with
     * its send loop all stop.
     */
    private final Runnable onStandstill = () -> {
        unregisterMagnetometer();
        unregisterRotationVector();
        unregisterGameRotation();
        stopBleScan();
        shutdownScheduler();
    };

    /**
     * Reverses onStandstill. startScheduler builds a fresh executor because the old one was shut
     * down, which also reschedules the send and Bluetooth-restart tasks.
     */
    private final Runnable onMotionResumed = () -> {
        Log.d("restartingblue","start");
        registerMagnetometer();
        registerRotationVector();
        registerGameRotation();
        startBleScan();
        startScheduler();
    };

    /**
     * Two indexes onto the same GattConnection objects, one keyed by device and one by GATT
     * handle. connectDevice adds to both, and a disconnect or stopBleScan removes from both. They
     * are concurrent maps because scan callbacks, GATT callbacks and the executor thread all touch
     * them.
     */
    private Map<BluetoothDevice, GattConnection> gattByDevice = new ConcurrentHashMap<>();
    private Map<BluetoothGatt, GattConnection> connectionsByGatt = new ConcurrentHashMap<>();

    /**
     * Callbacks for tag connections. They find the GattConnection by its handle, and only sensor
     * payloads are handed on to the executor.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i("YooBee", "-> services:");
            List<BluetoothGattService> services = gatt.getServices();
            GattConnection connection = connectionsByGatt.get(gatt);

            // Only the first service whose UUID matches the YooBee service is examined; the outer
            // break ends the loop after it, whatever characteristics it has.
            for (BluetoothGattService service : services) {
                Log.i("YooBee", "\t+ " + service.getUuid().toString());

                if (!service.getUuid().equals(Constants.BLE_YOOBEE_SERVICE_UUID)) continue;
                Log.i("YooBee", "\t\t= yoobee service!");
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    Log.i("YooBee", "\t\t- " + characteristic.getUuid().toString());
                    Log.i("YooBee", "\t\t\t" + characteristic.getPermissions() + ", " + characteristic.getProperties());
                    // The first wheel or gyro characteristic found fixes the tag type and other
                    // characteristics are skipped, so each tag is treated as exactly one type.
                    if (characteristic.getUuid().equals(Constants.BLE_YOOBEE_CHAR_WHEEL_UUID)) connection.tagType = TagType.WHEEL;
                    else if (characteristic.getUuid().equals(Constants.BLE_YOOBEE_CHAR_GYRO_UUID)) connection.tagType = TagType.GYRO;
                    else continue;
                    // Notifications are enabled locally and then on the device by writing the CCCD
                    // descriptor; both steps are needed for the tag to push values to
                    // onCharacteristicChanged.
                    if (connection.tagType != TagType.UNKNOWN) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(Constants.BLE_DESCRIPTOR_CCCD_UUID);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        // Only one descriptor write may be outstanding at a time.
                        break;
                    }
                }
                break;
            }


        }

        // Walks the services like onServicesDiscovered, logging each UUID. Returns the first
        // characteristic UUID of the YooBee service as text, or "0" when that service is absent or
        // has no characteristics.
        public String firstCharacteristicUuid(BluetoothGatt gatt) {
            List<BluetoothGattService> services = gatt.getServices();
            for (BluetoothGattService service : services) {
                Log.i("YooBee", "\t+ " + service.getUuid().toString());
                if (!service.getUuid().equals(Constants.BLE_YOOBEE_SERVICE_UUID)) continue;
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    return String.valueOf(characteristic.getUuid());
                }
                break;
            }
            return "0";
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i("YooBee", "onConnectionStateChanged");
            firstCharacteristicUuid(gatt);
            GattConnection connection = connectionsByGatt.get(gatt);
            // On disconnect the handle is closed and dropped from both maps, so a later
            // advertisement from the same device passes the containsKey check in onLeScan and
            // reconnects.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.i("YooBee", "-> disconnected");

                gatt.close();
                gattByDevice.remove(gatt.getDevice());
                connectionsByGatt.remove(gatt);
            } else if (newState == BluetoothGatt.STATE_CONNECTED) {
                // Marking the link connected lets the stale-link check in sendDataTask apply once
                // notifications have set lastActivity. Service discovery then leads to
                // onServicesDiscovered.
                Log.i("YooBee", "-> connected");
                connection.connected = true;
                gatt.discoverServices();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GattConnection connection = connectionsByGatt.get(gatt);
            Log.i("YooBee", "onCharacteristicChanged");
            // Notifications from links that onServicesDiscovered has not classified are ignored.
            // Others are processed on the executor, so the wheel fields are only written on that
            // one thread.
            if (connection.tagType != TagType.UNKNOWN) {
                try {

                    // The characteristic value is read here on the callback thread and handed to
                    // the task. GattTask's constructor also stamps lastActivity at arrival time.
                    scheduler.submit(new GattTask(connection, characteristic.getValue()));
                } catch (RejectedExecutionException ex) {
                    // Submission fails after shutdownNow, for example while standing still or
                    // after stop(). That case is expected and logged at debug level; any other
                    // rejection is logged as an error.
                    if (scheduler.isShutdown()) {
                        // The service is shutting down
                        Log.d("YooBee", "Execution rejected because service is shutdown.");
                    } else {
                        Log.e("YooBee", String.format("Rejected execution! %s", ex.getMessage()), ex);
                    }
                }
            }
        }
    };

    /**
     * Sorts each advertisement into one of three kinds: a YooBee tag to connect to, an iBeacon
     * whose RSSI is averaged, or other traffic that is only counted.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // With wheels enabled and at least 35 bytes in the record, the 16 bytes at offsets 19
            // to 34 are read as the advertised service UUID.
            if (service.configuration.wheelEnabled() && scanRecord.length > 34) {
                // scan result is in reversed byte order
                byte[] uuidBytes = Arrays.copyOfRange(scanRecord, 19, 35);
                // reverse bytes
                for (int i = 0; i < uuidBytes.length / 2; i++) {
                    byte tmp = uuidBytes[i];
                    uuidBytes[i] = uuidBytes[uuidBytes.length - 1 - i];
                    uuidBytes[uuidBytes.length - 1 - i] = tmp;
                }
                UUID uuid = Constants.UUIDfromBytes(uuidBytes);
                if (uuid.equals(Constants.BLE_YOOBEE_SERVICE_UUID)) {
                    Log.i("YooBee", "onLeScan: Got a Wheel or Gyro tag. Connecting...");
                    // Skips devices that already have a GattConnection, so repeated advertisements
                    // do not reopen the link. Either way the record is not counted.
                    if (!gattByDevice.containsKey(device)) {
                        connectDevice(device);
                    }
                    return;
                }
            }

            // iBeacon advertisement
            if (scanRecord.length >= 30 && Utils.toUnsignedInt(scanRecord[7]) == 0x02 && Utils.toUnsignedInt(scanRecord[8]) == 0x15) {
                // Records with an RSSI above -10 are only counted as other and never averaged: -5
                // is dropped here, while -60 goes on to BeaconTask.
                if (rssi > -10) {
                    synchronized (ServiceMain.this) {
                        bleOtherCount++;
                    }
                    return;
                }
                try {
                    // Parsing and the anchors map update run on the executor thread; the scan
                    // callback only submits the work.
                    scheduler.submit(new BeaconTask(device, rssi, scanRecord));
                } catch (RejectedExecutionException ex) {
                    if (scheduler.isShutdown()) {
                        // The service is shutting down
                        Log.d("YooBee", "Execution rejected because service is shutdown.");
                    } else {
                        Log.e("YooBee", String.format("Rejected execution! %s", ex.getMessage()), ex);
                    }
                }
                return;
            }
            // if it is none of these devices, just count it as other
            synchronized (ServiceMain.this) {
                bleOtherCount++;
            }
        }
    };

    /**
     * {@link Runnable} for processing BLE records.
     */
    private class BeaconTask implements Runnable {

        private final BluetoothDevice device;
        private final int rssi;
        private final byte[] scanRecord;
        /**
         * Filled from the record only when the record is long enough; it is used just in the
         * new-anchor log line.
         */
        String beaconName = "";

        public BeaconTask(BluetoothDevice device, int rssi, byte[] scanRecord) {
            this.device = device;
            this.rssi = rssi;
            this.scanRecord = scanRecord;
        }

        @Override
        public void run() {
            // UUID can be correlated with a type of device
            byte[] uuid = Arrays.copyOfRange(scanRecord, 9, 9 + 16);

            // The 16 bytes at offsets 9 to 24 decide the type by an exact match against the two
            // known UUID arrays.
            BeaconType beaconType = beaconTypeOf(uuid);

            byte[] major, minor;
            IBeaconId beaconId;
            // Ordinary beacons are keyed by the uuid plus the two-byte major at 25 to 26 and minor
            // at 27 to 28. This needs at least 29 bytes, which the length check of 30 in onLeScan
            // guarantees.
            if (beaconType != BeaconType.YooBeeWheelTag) {
                major = Arrays.copyOfRange(scanRecord, 25, 25 + 2);
                minor = Arrays.copyOfRange(scanRecord, 27, 27 + 2);
                beaconId = new IBeaconId(uuid, major, minor);
            } else {
                // use the MAC address for the "major" and "minor" to create the ID
                byte[] mac = Utils.macStringToByteArray(device.getAddress());
                // Wheel tags use the first four MAC bytes as major and minor instead, so two tags
                // sharing a uuid still get distinct keys.
                major = Arrays.copyOfRange(mac, 0, 2);
                minor = Arrays.copyOfRange(mac, 2, 4);
                beaconId = new IBeaconId(uuid, major, minor);
            }

            // A null result marks the first sighting of this key.
            AnchorData data = anchors.get(beaconId);

            // The four bytes at 46 to 49 become the name when byte 46 is non-zero. For a record of
            // 47 to 49 bytes, copyOfRange pads the missing tail with zeros.
            if (scanRecord.length > 46 && scanRecord[46] != 0) {
                beaconName = new String(Arrays.copyOfRange(scanRecord, 46, 50), Charset.forName("US-ASCII"));
            }

            // A first sighting starts the accumulator at one sample. Later sightings add to it, so
            // the value sent is sum divided by count over the interval.
            if (data == null) {
                data = new AnchorData();
                data.uuid = uuid;
                data.major = major;
                data.minor = minor;
                data.beaconType = beaconType;
                data.mac = Utils.macStringToByteArray(device.getAddress());
                data.cumulativeRssi = rssi;
                data.rssiValueCount = 1;
                data.lastSeen = System.currentTimeMillis();

                int majorInt = beaconId.getMajor();
                int minorInt = beaconId.getMinor();
                anchors.put(beaconId, data);

                Log.d("YooBee", "New anchor found: " + device.getAddress() + ", uuid: " + Utils.byteArrayToHex(data.uuid) + ", major: " + majorInt + ", minor: " + minorInt + ", name: '" + beaconName + "'");
            } else {
                // For example, readings of -60 then -70 give cumulativeRssi -130 and
                // rssiValueCount 2, which is averaged to -65 at send time.
                data.cumulativeRssi += rssi;
                data.rssiValueCount++;
                data.lastSeen = System.currentTimeMillis();
            }

            // Counts this advertisement for the current interval by type; wheel-tag beacons are
            // not counted here.
            switch (data.beaconType) {
                case YooBeeWheelTag:
                    break;

                case YooBeeBeacon:
                    bleBeaconCount++;
                    break;

                case iBeacon:
                    synchronized (ServiceMain.this) {
                        bleOtherCount++;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * {@link Runnable} for processing sensor values received from tags.
     */
    private class GattTask implements Runnable {
        GattConnection connection;
        private byte[] data;

        /**
         * Constructed on the GATT callback thread, so lastActivity reflects when the notification
         * arrived rather than when it is processed.
         */
        public GattTask(GattConnection connection, byte[] data) {
            this.connection = connection;
            this.data = data;
            Log.i("YooBee", "new Task: " + connection.tagType + ", " + Utils.byteArrayToHex(data));
            connection.lastActivity = System.currentTimeMillis();
        }

        @Override
        public void run() {

            // Only the first byte (wheel) or the first three bytes (gyro) are used. A payload of
            // another length is logged but still read.
            switch (connection.tagType) {
                case WHEEL:
                    bleWheelCount++;
                    if (data.length != 1) {
                        Log.i("YooBee", "PROCESS GATT TASK, data length != 1 for wheel tag.");
                    }
                    // The cast sign-extends the byte, so 0xFF becomes -1. sendDataTask later casts
                    // it back to a byte unchanged.
                    wheelRotationCount = (int) data[0];
                    break;
                case GYRO:
                    bleGyroCount++;
                    if (data.length != 3) {
                        Log.i("YooBee", "PROCESS GATT TASK, data length != 3 for gyro tag.");
                    }
                    // A new array is built for each notification, so only the most recent triple
                    // in an interval is kept.
                    wheelGyroHeadings = new Integer[3];
                    wheelGyroHeadings[0] = (int) data[0];
                    wheelGyroHeadings[1] = (int) data[1];
                    wheelGyroHeadings[2] = (int) data[2];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Phone headings in degrees, in the range [0, 360), set by updateHeadings. Each is NaN when no
     * accurate source was available at the last update.
     */
    float gyroHeading = Float.NaN;
    float magnetoHeading = Float.NaN;
    /**
     * Latest tag values since the previous send. Null means nothing arrived, and sendDataTask
     * clears them after each measurement.
     */
    Integer wheelRotationCount = null;
    Integer[] wheelGyroHeadings = null;

    /**
     * Null when SensorRegistrar.prepare or its constructor throws; every register call then falls
     * back to SensorManager.registerListener.
     */
    private SensorRegistrar sensorHelper;

    private final YooBeeService service;
    private final MeasurementConsumer consumer;

    /**
     * Last stillness state acted upon. It only flips on a transition, so each standstill posts
     * onStandstill once.
     */
    private boolean standstill = false;
    private final boolean standstillDetectionEnabled;
    /**
     * Null unless sensor logging is configured. Its presence also switches accelerometer filtering
     * to per-sample and makes initSensorHandles look up the gravity and step sensors.
     */
    private SensorLogger sensorLogger;

    /**
     * Three-tap FIR filter over accelerometer samples. Its output is the gravity vector used for
     * the magnetometer heading.
     */
    private FirFilter accelSmoother = new FirFilter(3);
    private float[] gravityValues, magnetoValues, rotationValues, gameRotationValues, filteredAccel;
    /**
     * Each flag gates the matching source in updateHeadings; initSensors starts them all false.
     */
    private boolean magnetoAccurate, rotationAccurate, gameRotationAccurate;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor rotationVectorSensor;
    private Sensor gameRotationSensor;
    private Sensor gravitySensor;
    private Sensor stepSensor;

    private final SensorEventListener gravityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (sensorLogger != null) {
                sensorLogger.logGravity(event.timestamp, event.values.clone());
            }

            gravityValues = event.values;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final SensorEventListener accelListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Without a logger, samples are only buffered and convolve() runs once per send in
            // updateHeadings. With a logger, each sample is filtered so the filtered value can be
            // logged next to the raw one.
            if (sensorLogger == null) {
                accelSmoother.pushSample(event.values);
            } else {
                filteredAccel = accelSmoother.filter(event.values);
            }

            if (standstillDetectionEnabled) {
                boolean currentlyStill = standstillDetector.isStationary(event.values, event.timestamp);

                // Transitions are posted rather than acted on here. pendingSteps is cleared on
                // resume, so steps counted while still are not sent.
                if (currentlyStill) {
                    if (!standstill) {
                        standstill = true;
                        mainHandler.post(onStandstill);
                    }
                } else {
                    if (standstill) {
                        standstill = false;
                        pendingSteps.set(0);
                        mainHandler.post(onMotionResumed);
                    }
                }
            }

            // The step counter sees every accelerometer sample, whether the device is still or
            // moving.
            int steps = stepCounter.addSample(event.values, event.timestamp);
            pendingSteps.addAndGet(steps);

            if (sensorLogger != null) {
                if (steps != 0) {
                    sensorLogger.logSteps(event.timestamp, steps);
                }
                sensorLogger.logAccel(event.timestamp, event.values, filteredAccel);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final SensorEventListener magnetoListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            magnetoValues = event.values.clone();
            // LOW accuracy or better counts as usable. An UNRELIABLE reading leaves the
            // magnetometer heading at NaN until accuracy recovers.
            magnetoAccurate = event.accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW;

            if (sensorLogger != null) {
                sensorLogger.logMagneto(event.timestamp, event.values, magnetoValues);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.d("YooBee", "Magneto meter accuracy changed: " + accuracy);

        }
    };

    private final SensorEventListener rotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            rotationValues = event.values.clone();
            // Any new event marks the vector usable again; onAccuracyChanged can mark it unusable
            // until the next event arrives.
            rotationAccurate = true;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            rotationAccurate = accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW;
        }
    };
    private final SensorEventListener gameRotationListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // updateHeadings prefers this source over the rotation vector whenever it is accurate.
            gameRotationValues = event.values.clone();
            gameRotationAccurate = true;

            if (sensorLogger != null) {
                sensorLogger.logGyro(event.timestamp, gameRotationValues);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            gameRotationAccurate = accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_LOW;
        }
    };

    private final SensorEventListener stepListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Step-detector events are only logged; the step count that is sent comes from
            // stepCounter.
            if (sensorLogger != null) {
                sensorLogger.logStepsSensor(event.timestamp, (int) event.values[0]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // do nothing
        }
    };

    @SuppressWarnings("FieldCanBeLocal")
    LocationListener gpsListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            lastLocation = location;
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            Log.i("YooBee", "GPS location status changed: " + status);
        }

        @Override
        public void onProviderEnabled(final String provider) {
        }

        @Override
        public void onProviderDisabled(final String provider) {
        }
    };
    /**
     * Most recent fix from either location source. It is null once sendDataTask has consumed it,
     * or when no fix has arrived since.
     */
    private Location lastLocation;
    FusedLocationProviderClient fusedLocationClient = null;
    LocationCallback fusedLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A null result clears the fix.
            lastLocation = locationResult != null? locationResult.getLastLocation() : null;
        }
    };

    /**
     * Wraps in 0 to 255 so it fits the byte field in Measurement.
     */
    private int sequenceNumber = 0;
    private PowerManager powerManager;

    /**
     * Maps a heading in degrees to 0 to 180 in two-degree steps, reversed: 0 gives 180, 90 gives
     * 180 - 45 = 135, and 359 gives 180 - round(179.5) = 0. NaN gives the marker 255.
     */
    int encodeHeading(float heading) {
        if (Float.isNaN(heading)) {
            return 255;
        }

        // should be between 0 and 180 inclusive, divide by 2 to fit into byte
        return 180 - Math.round(heading / 2);
    }

    /**
     * Order matters. The display is fetched before anything else because computeHeading reads its
     * rotation. Bluetooth is initialised before scanning starts, and sensor handles exist before
     * the scheduler runs its first send immediately.
     */
    public ServiceMain(YooBeeService service, MeasurementConsumer consumer) {
        this.service = service;
        this.consumer = consumer;
        standstillDetectionEnabled = service.configuration.standstillDetectionEnabled();
        if (service.configuration.sensorLoggingEnabled()) {
            sensorLogger = new SensorLogger();
        }
        DisplayManager displayManager = (DisplayManager) service.getSystemService(Context.DISPLAY_SERVICE);
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

        initBluetooth();
        startBleScan();

        initSensors();
        startScheduler();

        if(service.configuration.wifiEnabled()) {
            startWifiScanning(service);
        }

        if (sensorLogger != null) {
            sensorLogger.start();
        }

        // When online, affiliation data is cached. New UUIDs trigger a scan restart because
        // startBleScan rebuilds its filters from BleWrapper.getIBeaconUUIDs on every call.
        if(NetworkAvailability.isInternetAvailable(service)) {
            Affiliations.cacheAffiliationInfo(service, new AffiliationResponse() {
                @Override
                public void onNewUuidsReceived(Set<String> newUuids) {
                    stopBleScan();
                    startBleScan();
                }
            }, service.configuration);
        }
    }

    /**
     * Exact byte comparison; anything that matches neither known array is treated as a plain
     * iBeacon.
     */
    private BeaconType beaconTypeOf(byte[] uuid) {
        if (Arrays.equals(uuid, Constants.YOOBEE_BEACON_UUID_ARRAY)) {
            return BeaconType.YooBeeBeacon;
        } else if (Arrays.equals(uuid, Constants.YOOBEE_WHEEL_TAG_UUID_ARRAY)) {
            return BeaconType.YooBeeWheelTag;
        } else {
            // it's just a normal iBeacon
            return BeaconType.iBeacon;
        }
    }

    /**
     * This listener ignores the results; the scanner is kept in a field so stop() can end it.
     */
    private void startWifiScanning(Service service) {
        wifiScanner = new WifiScanner(service, new WifiScanner.ScanListener() {
            @Override
            public void onScanResult(String bssidHexStr, String ssid, int rssi) {
            }
        });
    }

    /** A tag type known to this app. */
    private enum TagType {
        /**
         * A connection stays UNKNOWN until onServicesDiscovered finds a wheel or gyro
         * characteristic; notifications on UNKNOWN links are dropped.
         */
        UNKNOWN,
        WHEEL,
        GYRO
    }

    private enum BeaconType {
        iBeacon,
        YooBeeBeacon,
        YooBeeWheelTag,
        WifiAccessPoint
    }

    /**
     * Per-beacon accumulator. Identity bytes and the MAC are set on first sighting, the RSSI sum
     * and count cover one interval, and lastSeen is in epoch milliseconds.
     */
    public static class AnchorData {
        public byte[] uuid;

        public byte[] major;

        public byte[] minor;

        public byte[] mac;
        public int rssiValueCount = 0;
        public int cumulativeRssi = 0;
        public BeaconType beaconType = null;
        public long lastSeen;

        /**
         * Rounded mean: -131 over 2 samples is -65.5, which rounds to -65. With no samples the
         * division gives NaN, and Math.round returns 0.
         */
        public int getRssi() {
            return (int) Math.round(cumulativeRssi / (double) rssiValueCount);
        }

        /**
         * Clears only the interval totals; identity and lastSeen stay.
         */
        public void resetRssi() {
            rssiValueCount = 0;
            cumulativeRssi = 0;
        }
    }

    /**
     * State of one tag link, shared between the GATT callbacks and the executor.
     */
    static class GattConnection {
        BluetoothGatt gatt;
        TagType tagType;
        /**
         * Null until the first notification arrives. The stale-link test in sendDataTask skips
         * links that have never sent anything.
         */
        Long lastActivity;
        boolean connected;

        GattConnection(BluetoothGatt gatt) {
            this.gatt = gatt;
            tagType = TagType.UNKNOWN;
            connected = false;
        }
    }

    /**
     * The executor is shut down first so no further sends start while sensors and scanning are
     * torn down. stopBleScan also closes every GATT link.
     */
    public void stop() {
        shutdownScheduler();
        stopAllSensors();
        stopBleScan();
        if (wifiScanner != null) {
            wifiScanner.stopScanning();
        }
        if (sensorLogger != null) {
            sensorLogger.stop();
        }
    }

    /**
     * Both values are in minutes: the first restart check runs after 25, then every 5. The check
     * itself also requires 25 minutes of uninterrupted scanning.
     */
    private static final long INITAL_BT_RESTART_DELAY_M = 25;
    private static final long BT_RESTART_PERIOD_M = 5;

    /**
     * Below API 24 no periodic Bluetooth restart is scheduled.
     */
    private void scheduleBluetoothRestart() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        scheduler.scheduleAtFixedRate(restartBluetoothTask, INITAL_BT_RESTART_DELAY_M, BT_RESTART_PERIOD_M, TimeUnit.MINUTES);
    }

    /**
     * Rebuilds the scan filters on every call: the configured iBeacon UUIDs plus, when wheels are
     * enabled, the YooBee service UUID under a mask. Without BleWrapper the legacy unfiltered scan
     * is used, and onLeScan sorts the records itself.
     */
    private void startBleScan() {
        if(bluetoothAdapter == null) {
            return;
        }

        if (bleWrapper != null) {
            List<ScanFilter> scanFilters = BleWrapper.getScanFilters(BleWrapper.getIBeaconUUIDs(service));
            if (service.configuration.wheelEnabled()) {
                ScanFilter.Builder builder = new ScanFilter.Builder();
                builder.setServiceUuid(new ParcelUuid(Constants.BLE_YOOBEE_SERVICE_UUID), ParcelUuid.fromString("11111111-1111-1111-1111-111111111111"));
                scanFilters.add(builder.build());
            }
            bleWrapper.startLeScan(leScanCallback, scanFilters);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }

        // When wheels are enabled, bonded devices are connected directly without waiting for their
        // advertisements. connectDevice closes any earlier link to the same device first.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            Log.i("YooBee", "------- Bonded with device " + device.getName());
            if (service.configuration.wheelEnabled()) {
                connectDevice(device);
            }
            Log.i("YooBee", "startBLEListener: " + gattByDevice.size());
        }

        lastScanTime = new Date();
    }

    /**
     * bluetoothAdapter stays null on devices without Bluetooth, which makes startBleScan and
     * stopBleScan no-ops. Any Throwable from BleWrapper leaves bleWrapper null and selects the
     * legacy scan path.
     */
    private void initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return;
        }

        bluetoothAdapter.cancelDiscovery();

        try {
            BleWrapper.checkAvailable();
            bleWrapper = new BleWrapper(bluetoothAdapter);
        } catch (Throwable throwable) {
            bleWrapper = null;
        }
    }

    /**
     * Besides stopping the scan, closes every open GATT handle and empties both maps. A later scan
     * therefore starts with no links and reconnects tags from their advertisements or bonding.
     */
    private void stopBleScan() {
        if(bluetoothAdapter == null) {
            return;
        }

        if (bleWrapper != null) {
            bleWrapper.stopLeScan();
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        bluetoothAdapter.cancelDiscovery();

        Log.i("YooBee", "stopBLEListener");
        for (Map.Entry<BluetoothGatt, GattConnection> pair : connectionsByGatt.entrySet()) {
            Log.i("YooBee", "stopBLEListener: stopping gatt");
            pair.getKey().close();
        }
        gattByDevice.clear();
        connectionsByGatt.clear();
        lastScanTime = null;
    }

    /**
     * Replaces any existing link for the device by closing the old handle and storing a new
     * connection. autoConnect false makes this a direct connection attempt.
     */
    private void connectDevice(BluetoothDevice device) {
        Log.i("YooBee", "connectBle to device " + device.getAddress());
        GattConnection connection = gattByDevice.get(device);
        if (connection != null) {
            Log.i("YooBee", "connectBle: already exists ... closing");
            connection.gatt.close();
        }
        Log.i("YooBee", "connectBle: adding gatt");
        BluetoothGatt gatt = device.connectGatt(service, false, gattCallback);
        // The concurrent maps take no null key; connectGatt gives null when it can't connect, and
        // a later advertisement tries again.
        if (gatt == null) {
            gattByDevice.remove(device);
            return;
        }
        connection = new GattConnection(gatt);
        gattByDevice.put(device, connection);
        connectionsByGatt.put(connection.gatt, connection);
    }

    /**
     * The rotation vector is registered when gyro is enabled and no game rotation sensor exists,
     * or when both magneto and gyro are enabled. The accelerometer is always registered because it
     * feeds stillness detection, steps and the magnetometer heading.
     */
    private void initSensors() {
        initSensorHandles();

        magnetoAccurate = false;
        if(service.configuration.magnetoEnabled()) {
            registerMagnetometer();
        }

        gameRotationAccurate = false;
        if(service.configuration.gyroEnabled()) {
            registerGameRotation();
        }

        rotationAccurate = false;
        if((gameRotationSensor == null && service.configuration.gyroEnabled()) || (service.configuration.magnetoEnabled() && service.configuration.gyroEnabled())) {
            registerRotationVector();
        }

        registerAccelAndGravity();

        // The configured GPS source selects one of two location providers, or none.
        if(service.configuration.gpsSource() == GpsSource.GpsSatellite) {
            startGpsSatellite(service);
        } else if(service.configuration.gpsSource() == GpsSource.GoogleServices) {
            startFusedLocation(service);
        }

        registerStepDetector();
    }

    /**
     * Gravity and step-detector sensors are only looked up when logging. Without a logger,
     * gravitySensor and stepSensor stay null.
     */
    private void initSensorHandles() {
        sensorManager = (SensorManager) service.getSystemService(Service.SENSOR_SERVICE);
        try {
            SensorRegistrar.prepare();
            sensorHelper = new SensorRegistrar(sensorManager);
        } catch (Throwable t) {
            sensorHelper = null;
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        gameRotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        if (sensorLogger != null) {
            gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                obtainStepSensor();
            }
        }
    }

    /**
     * Annotated for API 19; it is only called behind the KITKAT check in initSensorHandles.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void obtainStepSensor() {
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
    }

    /**
     * The fallback registerListener takes the sampling period in microseconds, so 20000 requests
     * 50 Hz.
     */
    private void registerMagnetometer() {
		if(sensorHelper != null) {
			sensorHelper.register(magnetoListener, magnetometer, 20000, 200000);
		} else {
	    	sensorManager.registerListener(magnetoListener, magnetometer, 20000);
		}
    }

    /**
     * A period of 1000 microseconds requests up to 1000 Hz; the platform may deliver events less
     * often.
     */
    private void registerRotationVector() {
		if(sensorHelper != null) {
			sensorHelper.register(rotationListener, rotationVectorSensor, 1000, 200000);
		} else {
			sensorManager.registerListener(rotationListener, rotationVectorSensor, 1000);
		}
    }

    private void registerGameRotation() {
		if(sensorHelper != null) {
			sensorHelper.register(gameRotationListener, gameRotationSensor, 1000, 200000);
		} else {
			sensorManager.registerListener(gameRotationListener, gameRotationSensor, 1000);
		}
    }

    private void registerAccelAndGravity() {
		if(sensorHelper != null) {
			sensorHelper.register(accelListener, accelerometer, 20000, 200000);
		} else {
	    	sensorManager.registerListener(accelListener, accelerometer, 20000);
		}
		if(sensorHelper != null) {
			sensorHelper.register(gravityListener, gravitySensor, 20000, 200000);
		} else {
			sensorManager.registerListener(gravityListener, gravitySensor, 20000);
		}
    }

    /**
     * Stops whichever location source initSensors started, choosing it again from the
     * configuration.
     */
    private void stopAllSensors() {
        unregisterMagnetometer();
        unregisterRotationVector();
        unregisterGameRotation();
        unregisterAccelAndGravity();
        unregisterStepDetector();
        if(service.configuration.gpsSource() == GpsSource.GpsSatellite) {
            stopGpsSatellite();
        } else if(service.configuration.gpsSource() == GpsSource.GoogleServices) {
            stopFusedLocation();
        }
    }

    private void unregisterRotationVector() {
        sensorManager.unregisterListener(rotationListener);
    }

    private void unregisterMagnetometer() {
        sensorManager.unregisterListener(magnetoListener);
    }

    private void unregisterGameRotation() {
        sensorManager.unregisterListener(gameRotationListener);
    }

    private void unregisterAccelAndGravity() {
        sensorManager.unregisterListener(accelListener);
        sensorManager.unregisterListener(gravityListener);
    }

    /**
     * Does nothing without a step-detector sensor, which is the case whenever logging is off or
     * the API is below KITKAT.
     */
    private void registerStepDetector() {
        if(stepSensor != null) {
            if(sensorHelper != null) {
                sensorHelper.register(stepListener, stepSensor, 20000, 200000);
            } else {
                sensorManager.registerListener(stepListener, stepSensor, 20000);
            }
        }
    }

    private void unregisterStepDetector() {
        if(stepSensor != null) {
            sensorManager.unregisterListener(stepListener);
        }
    }

    /**
     * Default display; computeHeading reads its rotation on every call, so the heading follows the
     * current screen orientation.
     */
    private final Display display;

    /**
     * R is a row-major 3x3 rotation matrix from device to world coordinates, with world x pointing
     * east and y pointing north. The result is a compass azimuth in degrees, clockwise from north.
     */
    float computeHeading(float[] R, boolean isGyroHeading) {
        float heading;
        final double threshold = MAX_GRAVITY;
        // R[6] and R[7] are the device x and y components of world up. Above 0.7 in either, that
        // device axis is more than about 44 degrees from horizontal, and the heading follows the
        // device's minus-z axis instead, whose east and north components are -R[2] and -R[5].
        if((Math.abs(R[6]) > threshold) || (Math.abs(R[7]) > threshold)) {
            // looking up or down
            heading = (float) Math.atan2(-R[2], -R[5]); // applies to both portrait and landscape
            if(sensorLogger != null) {
                sensorLogger.logAzimuth(System.currentTimeMillis(), heading, 0, isGyroHeading);
            }
        } else {
            // For a flat-enough device, the axis that the screen shows as up is picked by display
            // rotation. The number passed to logAzimuth records which branch ran: 0 when tilted, 1
            // to 4 for the rotation branches in order.
            final int screenRotation = display.getRotation();
            if(screenRotation == Surface.ROTATION_90) {
                // X -> Y, Y -> -X
                heading = (float) Math.atan2(R[0], R[3]);
                if(sensorLogger != null) {
                    sensorLogger.logAzimuth(System.currentTimeMillis(), heading, 1, isGyroHeading);
                }
            } else if(screenRotation == Surface.ROTATION_270) {
                // X -> -Y, Y -> X
                heading = (float) Math.atan2(-R[0], -R[3]);
                if(sensorLogger != null) {
                    sensorLogger.logAzimuth(System.currentTimeMillis(), heading, 2, isGyroHeading);
                }
            } else if(screenRotation == Surface.ROTATION_180) {
                // X -> -X, Y -> -Y
                heading = (float) Math.atan2(-R[1], -R[4]);
                if(sensorLogger != null) {
                    sensorLogger.logAzimuth(System.currentTimeMillis(), heading, 3, isGyroHeading);
                }
            } else {
                heading = (float) Math.atan2(R[1], R[4]);
                if(sensorLogger != null) {
                    sensorLogger.logAzimuth(System.currentTimeMillis(), heading, 4, isGyroHeading);
                }
            }
        }

        // atan2 gives -pi to pi, so degrees fall in -180 to 180; -90 becomes 270. The second check
        // keeps the result below 360.
        float deg = (float) Math.toDegrees(heading);
        if(deg < 0) {
            deg += 360;
        }
        if(deg >= 360) {
            deg -= 360;
        }
        return deg;
    }

    /**
     * Resets both headings to NaN first, so a source that has become inaccurate yields NaN rather
     * than a stale angle. The game rotation vector wins over the rotation vector. The magnetometer
     * heading needs filtered acceleration and a magnetometer reading; getRotationMatrix returns
     * false, leaving NaN, when it cannot build a matrix.
     */
    private void updateHeadings() {
        if(sensorLogger == null) {
            filteredAccel = accelSmoother.convolve();
        }

        float[] gravity = filteredAccel;
        float R[] = new float[9];

        gyroHeading = Float.NaN;
        magnetoHeading = Float.NaN;

        if(gameRotationAccurate) {
            SensorManager.getRotationMatrixFromVector(R, gameRotationValues);
            gyroHeading = computeHeading(R, true);
        } else if(rotationAccurate) {
            SensorManager.getRotationMatrixFromVector(R, rotationValues);
            gyroHeading = computeHeading(R, true);
        }

        if(magnetoAccurate && gravity != null) {
            float I[] = new float[9];
            if (SensorManager.getRotationMatrix(R, I, gravity, magnetoValues)) {
                magnetoHeading = computeHeading(R, false);
            }
        }


    }

    /**
     * Throws when neither fine nor coarse location permission is held; otherwise asks for GPS
     * fixes every 3000 ms with no minimum distance.
     */
    private void startGpsSatellite(YooBeeService service) {
        final LocationManager lm = (LocationManager) service.getSystemService(Service.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Missing perissions for GPS");
        }
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, gpsListener);
    }

    /**
     * The client is created once and reused across restarts. The request asks for high accuracy, a
     * 5000 ms interval and at most one fix per 999 ms, under the same permission rule as
     * startGpsSatellite.
     */
    private void startFusedLocation(YooBeeService service) {
        if(fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(service);
        }

        LocationRequest req = LocationRequest.create();
        req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        req.setInterval(5000);
        req.setFastestInterval(999);

        if (ActivityCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(service, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Missing perissions for GPS");
        }

        fusedLocationClient.requestLocationUpdates(req, fusedLocationCallback, null);
    }

    private void stopGpsSatellite() {
        final LocationManager lm = (LocationManager) service.getSystemService(Service.LOCATION_SERVICE);
        lm.removeUpdates(gpsListener);
    }

    /**
     * Relies on startFusedLocation having created the client.
     */
    private void stopFusedLocation() {
        fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
    }

    /**
     * Guarded so that repeated calls while running do not stack duplicate periodic tasks. A
     * shut-down executor rejects new work, so a fresh one is built; sendDataTask runs immediately
     * and then every SEND_INTERVAL_S.
     */
    private void startScheduler() {
        if(scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(sendDataTask, 0, SEND_INTERVAL_S, TimeUnit.SECONDS);
            scheduleBluetoothRestart();
        }
    }

    /**
     * shutdownNow cancels the periodic tasks and drops queued Beacon and Gatt tasks. Callbacks
     * that submit afterwards get RejectedExecutionException, which they log.
     */
    private void shutdownScheduler() {
        scheduler.shutdownNow();
        try {
            if(socketChannel != null) {
                socketChannel.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * For example, {10, -3, 7} gives " 10 -3 7" with a leading space, and null gives "N/A".
     */
    private static String formatGyroHeadings(Integer[] headings) {
        if(headings == null) {
            return "N/A";
        }

        String res = "";
        for (Integer i : headings) {
            res += " " + i;
        }

        return res;
    }

    /**
     * Runs on the executor and restarts only a scan that started at least 25 minutes ago. Because
     * startBleScan resets lastScanTime, restarts caused by stale links postpone this one.
     */
    private final Runnable restartBluetoothTask = new Runnable() {
        @Override
        public void run() {
            if(lastScanTime != null) {
                float aliveTime = minutesSince(lastScanTime);

                if (aliveTime >= INITAL_BT_RESTART_DELAY_M) {
                    Log.d("restartingblue", "restartingbluetooth");
                    stopBleScan();
                    startBleScan();
                }
            }
        }

        // Integer division truncates to whole minutes: 24 minutes 59 seconds counts as 24 and does
        // not trigger a restart.
        private float minutesSince(Date time) {
            return (new Date().getTime() - time.getTime()) / (1000 * 60);
        }
    };

    /**
     * Runs once per SEND_INTERVAL_S on the executor. It logs recent beacons, restarts BLE on stale
     * tag links and refreshes headings. It then either drops the interval's data when the consumer
     * is not ready, or builds one Measurement, hands it over and resets the per-interval state.
     */
    private final Runnable sendDataTask = new Runnable() {
        @Override public void run() {
            // Everything is caught because an exception escaping a scheduleAtFixedRate task would
            // cancel all later runs.
            try {
                Log.d("YooBee", "Starting sending of nb. " + sequenceNumber + " at " + System.currentTimeMillis());
                if (bleWrapper != null) {
                    bleWrapper.flush();
                }
                long now = System.currentTimeMillis();
                int count = 0;

                int nbBeaconsSeen = 0;

                // how many were seen in the last 10 seconds
                for(Map.Entry<IBeaconId, AnchorData> e : anchors.entrySet()) {
                    AnchorData data = e.getValue();
                    // Used only for the log line: beacons with lastSeen within the last 10000 ms,
                    // summing their pending sample counts.
                    if((data.beaconType == BeaconType.iBeacon || data.beaconType == BeaconType.YooBeeBeacon) && data.lastSeen > now - 10 * 1000) {
                        nbBeaconsSeen += data.rssiValueCount;
                        count++;
                    }
                }

                Log.i("YooBee", String.format("Seen %d beacons (%d adv)", count, nbBeaconsSeen));

                // A connected tag that has sent at least one notification but none in the last
                // 2000 ms triggers a full BLE restart, which closes every link. One restart covers
                // all links, so the loop stops there.
                for(GattConnection gattConnection : gattByDevice.values()) {
                    if(gattConnection.connected && gattConnection.lastActivity != null && System.currentTimeMillis() - gattConnection.lastActivity > 2000) {
                        Log.i("YooBee", "Seemingly a communication issue with wheel tags, restarting BLE");
                        stopBleScan();
                        startBleScan();
                        break;
                    }
                }


                boolean isConsumerReady = consumer.isReady();

                // Headings are refreshed when logging even if nothing will be sent, so the logger
                // still receives azimuths.
                if(sensorLogger != null || isConsumerReady) {
                    updateHeadings();
                }

                // When the consumer is not ready, the interval's RSSI samples and steps are
                // dropped so they do not merge into the next measurement. Wheel values, counters,
                // the fix and the sequence number carry over.
                if(!isConsumerReady) {
                    Log.d("YooBee", "Consumer is not ready...");
                    for(AnchorData data : anchors.values()) {
                        data.cumulativeRssi = 0;
                        data.rssiValueCount = 0;
                    }
                    pendingSteps.set(0);
                    return;
                }

                // Both values are encoded here, but each is only written below when its heading is
                // a number, so the 255 code is never stored.
                int encodedMagneto = encodeHeading(magnetoHeading);
                int encodedGyro = encodeHeading(gyroHeading);

                int steps = pendingSteps.getAndSet(0);

                Log.i("YooBee", "Sending data, nb anchors: " + count + ", magneto=" + magnetoHeading + ", gyro=" + gyroHeading + ", steps=" + steps + ", wheel rc=" + wheelRotationCount + ", wheel gyro=" + formatGyroHeadings(wheelGyroHeadings) + ", gps=" + lastLocation);
                Measurement meas = new Measurement();

                // Copies and zeroes the counters under the same monitor the scan callback uses, so
                // no increment between the copy and the reset is lost.
                synchronized (ServiceMain.this) {
                    meas.bleBeaconCount = bleBeaconCount;
                    meas.bleGyroCount = bleGyroCount;
                    meas.bleOtherCount = bleOtherCount;
                    meas.bleWheelCount = bleWheelCount;
                    bleBeaconCount = 0;
                    bleGyroCount = 0;
                    bleOtherCount = 0;
                    bleWheelCount = 0;
                }

                meas.tagMeasurement = new Measurement.TagMeasurement();

                if (!Float.isNaN(magnetoHeading)) {
                    meas.tagMeasurement.magnetoHeading = (byte) encodedMagneto;
                }

                // Tag gyro headings are reversed in order and mirrored: input {10, 20, 30} gives
                // {150, 160, 170}.
                if(wheelGyroHeadings != null) {
                    meas.tagMeasurement.gyroHeadings = new byte[3];
                    for(int i = 0; i < 3; i++) {
                        // reverse the ordering and normalize the orientation so that N=0 degrees
                        int heading = 180 - wheelGyroHeadings[i];

                        meas.tagMeasurement.gyroHeadings[2 - i] = (byte) heading;
                    }
                }

                if (!Float.isNaN(gyroHeading)) {
                    meas.tagMeasurement.gyroHeading = (byte) encodedGyro;
                }
                // The byte field keeps only the low eight bits of the step count.
                meas.tagMeasurement.steps = (byte) steps;
                if(wheelRotationCount != null) {
                    meas.tagMeasurement.rotationCount = (byte) (int) wheelRotationCount;
                }
                meas.sequenceNumber = (byte) sequenceNumber;

                Log.d("checkpassGPSS", String.valueOf(lastLocation));
                // Each fix is sent once. It is cleared after copying, so the next measurement
                // carries no GPS values unless a new fix arrives.
                if(lastLocation != null) {
                    meas.tagMeasurement.gpsLatitude = lastLocation.getLatitude();
                    meas.tagMeasurement.gpsLongitude = lastLocation.getLongitude();
                    if(lastLocation.hasAccuracy()) {
                        meas.tagMeasurement.gpsAccuracy = lastLocation.getAccuracy();
                    }
                    if(lastLocation.hasSpeed()) {
                        meas.tagMeasurement.gpsSpeed = lastLocation.getSpeed();
                    }
                    lastLocation = null;
                }

                // Second pass over all anchors. Only iBeacon and YooBee beacon entries with
                // samples in this interval become BeaconMeasurements, each with its rounded
                // average RSSI and sample count: a sum of -210 over 3 samples sends -70 with count
                // 3.
                count = anchors.size();
                int sentCount = 0;
                int i = 0;
                for (Map.Entry<IBeaconId, AnchorData> anchorRssiEntry : anchors.entrySet()) {
                    Measurement.BeaconMeasurement beaconMeasurement = new Measurement.BeaconMeasurement();

                    if (i > count) {
                        break;
                    }

                    AnchorData anchorData = anchorRssiEntry.getValue();
                    if (anchorData.rssiValueCount <= 0 || !(anchorData.beaconType == BeaconType.iBeacon || anchorData.beaconType == BeaconType.YooBeeBeacon)) {
                        continue;
                    }

                    beaconMeasurement.anchorMac = anchorData.mac;

                    byte[] uuidBytes = anchorData.uuid;
                    beaconMeasurement.anchorUuid = uuidBytes;
                    byte[] majorBytes = anchorData.major;
                    beaconMeasurement.anchorMajor = majorBytes;
                    byte[] minorBytes = anchorData.minor;
                    beaconMeasurement.anchorMinor = minorBytes;

                    int rssiCount = anchorData.rssiValueCount;
                    int rssiAverage = anchorData.cumulativeRssi;

                    if (rssiCount == 0) {
                        beaconMeasurement.rssi = 0;
                        beaconMeasurement.count = 0;
                    } else {
                        sentCount++;
                        @SuppressWarnings("UnnecessaryLocalVariable") int value = (int) Math.round(rssiAverage / (double) rssiCount);
                        // The accumulator is zeroed as it is sent; resetRssi below also clears the
                        // entries skipped here.
                        anchorData.cumulativeRssi = 0;
                        anchorData.rssiValueCount = 0;

                        beaconMeasurement.rssi = (byte) value;
                        beaconMeasurement.count = rssiCount;
                    }

                    i++;
                    meas.beaconMeasurements.add(beaconMeasurement);
                }

                // The measurement is handed over by a direct call on the executor thread.
                consumer.consume(meas);

                // for debugging only
                Log.d("YooBee", String.format("Sent update for %d beacons", sentCount));

                for(AnchorData d : anchors.values()) {
                    d.resetRssi();
                }
                // Tag values are per interval; clearing them means a silent tag leaves the next
                // measurement's fields unset.
                wheelRotationCount = null;
                wheelGyroHeadings = null;
                // Advances only after a sent measurement, wrapping from 255 to 0.
                sequenceNumber = (sequenceNumber + 1) % 256;
            } catch (Exception e) {
                Log.e("YooBee", "Unknown exception", e);
            }
        }
    };



}
