/*
 * Replays a recorded trace as a MeasurementDataSource: each tick of a single-thread scheduled
 * executor reads one comma-separated line, turns it into a Measurement and hands it to the
 * consumer. setSpeedFactor must be called before start to change the tick period, and
 * setMeasurementConsumer before start or stop, which call the consumer directly. A speed factor of
 * zero or less makes start schedule no playback.
 */
package com.ralberix.android.impl;

import android.content.Context;

import com.ralberix.android.Measurement;
import com.ralberix.android.MeasurementConsumer;
import com.ralberix.android.MeasurementDataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plays back a .trace, line by line.
 */
public class TraceSource implements MeasurementDataSource {

    private final BufferedReader reader;

    private MeasurementConsumer consumer;

    private int sequenceNumber = 0;

    private ScheduledExecutorService executor;

    /**
     * Milliseconds between lines; null disables playback. The default 1000 matches a speed factor
     * of 1.
     */
    private Long periodMillis = 1000L;


    public TraceSource(InputStream trace) {
        reader = new BufferedReader(new InputStreamReader(trace));
    }


    @Override
    public void setMeasurementConsumer(MeasurementConsumer consumer) {
        this.consumer = consumer;
    }


    public void setSpeedFactor(float speedFactor) {
        // Capping at 1000 keeps the period at 1 ms or more.
        if (speedFactor > 1000) {
            speedFactor = 1000;
        }
        if (speedFactor <= 0) {
            periodMillis = null;
            return;
        }
        // The period is 1000 divided by the factor, truncated: 2 gives 500 ms, 3 gives 333 ms, 0.5
        // gives 2000 ms.
        periodMillis = Float.valueOf(1000 / speedFactor).longValue();
    }

    @Override
    public void start(Context ctx) {
        consumer.start();
        executor = Executors.newSingleThreadScheduledExecutor();
        if (periodMillis != null) {
            // The first line is read immediately, then one per period.
            executor.scheduleAtFixedRate(task, 0, periodMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop() {
        consumer.stop();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public boolean isRunning() {
        // Running means started and not stopped, even when no playback task was scheduled.
        return executor != null;
    }

    /**
     * Line layout: steps, magneto heading, gyro heading, GPS latitude, GPS longitude and GPS
     * accuracy, each but steps possibly the word null, followed by triples of beacon MAC, iBeacon
     * log string and RSSI.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            try {
                String read = reader.readLine();
                String[] split = read.split(",");

                Measurement measurement = new Measurement();

                // mandatory fields
                measurement.tagMeasurement = new Measurement.TagMeasurement();
                // Step and heading values are narrowed to byte, so values outside -128..127 wrap.
                measurement.tagMeasurement.steps = (byte) Integer.valueOf(split[0]).intValue();
                if (!split[1].equalsIgnoreCase("null")) {
                    measurement.tagMeasurement.magnetoHeading = (byte) Integer.valueOf(split[1]).intValue();
                }
                if (!split[2].equalsIgnoreCase("null")) {
                    measurement.tagMeasurement.gyroHeading = (byte) Integer.valueOf(split[2]).intValue();
                }
                if (!split[3].equalsIgnoreCase("null")) {
                    measurement.tagMeasurement.gpsLatitude = Double.valueOf(split[3]);
                }
                if (!split[4].equalsIgnoreCase("null")) {
                    measurement.tagMeasurement.gpsLongitude = Double.valueOf(split[4]);
                }
                if (!split[5].equalsIgnoreCase("null")) {
                    measurement.tagMeasurement.gpsAccuracy = Float.valueOf(split[5]);
                }

                // beacons
                for (int i = 6; i < split.length; i += 3) {

                    // beacon id
                    Measurement.BeaconMeasurement beaconMeasurement = new Measurement.BeaconMeasurement();
                    IBeaconId parse;

                    // Triples start at index 6, 9, 12 and so on; a log string that IBeaconId
                    // cannot parse leaves UUID, major and minor unset while MAC and RSSI are still
                    // recorded.
                    beaconMeasurement.anchorMac = Utils.macStringToByteArray(split[i]);
                    parse = IBeaconId.fromLogString(split[i + 1]);
                    if (parse != null) {
                        beaconMeasurement.anchorUuid = IBeaconId.asByteArray(parse.getUUID());
                        beaconMeasurement.anchorMajor = IBeaconId.asByteArray((short) parse.getMajor());
                        beaconMeasurement.anchorMinor = IBeaconId.asByteArray((short) parse.getMinor());
                    }

                    // Byte.valueOf parses the RSSI text directly, so it must lie within -128..127
                    // or a NumberFormatException is thrown.
                    beaconMeasurement.rssi = Byte.valueOf(split[i + 2]).byteValue();
                    beaconMeasurement.count = 1;
                    measurement.beaconMeasurements.add(beaconMeasurement);
                }
                // The counter runs 0..255 and is cast to byte, so 200 is sent as -56; after 255 it
                // returns to 0.
                measurement.sequenceNumber = (byte) sequenceNumber;
                consumer.consume(measurement);
                sequenceNumber = (sequenceNumber + 1) % 256;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
}
