/*
 * Replays measurements from a CSV stream as a MeasurementDataSource, for simulation. The
 * constructor reads the header to map column names to indices. start then schedules pollTask once
 * per second, and each run turns one row into a Measurement with tag headings, steps and up to 20
 * beacon readings, then passes it to the consumer. The consumer must be set before start, and stop
 * expects a prior start.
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Simulates measurement data from a CSV file, emitting one row per second.
 */
public class CsvSource implements MeasurementDataSource {

    private final BufferedReader reader;
    private final Map<String, Integer> columnIndex = new HashMap<>();
    private MeasurementConsumer consumer;
    private int sequenceNumber = 0;
    private ScheduledExecutorService scheduler;
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run consumes exactly one row, so the stream is replayed at one row per
                // second.
                String line = reader.readLine();
                String cells[] = line.split(",");
                Measurement measurement = new Measurement();
                measurement.tagMeasurement = new Measurement.TagMeasurement();

                // A missing column makes columnIndex.get return null and the unboxing throw; these
                // blocks swallow that, so absent or invalid optional fields keep their defaults.
                try {
                    float rawCompass = Float.valueOf(cells[columnIndex.get("obs_heading")]);
                    if (!Float.isNaN(rawCompass) && !Float.isInfinite(rawCompass)) {
                        measurement.tagMeasurement.magnetoHeading = (byte) headingToByte(rawCompass);
                    }
                } catch (Exception e) {
                }
                try {
                    float rawGyro = Float.valueOf(cells[columnIndex.get("obs_gyro_heading1")]);
                    if (!Float.isNaN(rawGyro) && !Float.isInfinite(rawGyro)) {
                        measurement.tagMeasurement.gyroHeading = (byte) headingToByte(rawGyro);
                    }
                } catch (Exception e) {
                }
                try {
                    float steps = Float.valueOf(cells[columnIndex.get("obs_steps")]);
                    measurement.tagMeasurement.steps = (byte) steps;
                } catch (Exception e) {
                }

                // The tag column must be present and numeric.
                Integer.valueOf(cells[columnIndex.get("tag")]);
                measurement.sequenceNumber = (byte) sequenceNumber;

                // All three columns of a slot are parsed before the -1 check, so they must exist
                // even in the terminating slot.
                for (int i = 0; i < 20; i++) {
                    int beaconId = Integer.valueOf(cells[columnIndex.get("rssi_" + i + "_f")]);
                    int refpwr = Integer.valueOf(cells[columnIndex.get("rssi_" + i + "_a")]);
                    float rssi = Float.valueOf(cells[columnIndex.get("rssi_" + i + "_P")]);
                    if (beaconId == -1) {
                        break;
                    }

                    Measurement.BeaconMeasurement beaconMeasurement = new Measurement.BeaconMeasurement();
                    beaconMeasurement.anchorMac = null;
                    beaconMeasurement.anchorUuid = null;
                    // The beacon id column is stored as the major and the column ending in _a as
                    // the minor, both as four little-endian bytes.
                    beaconMeasurement.anchorMajor = intToBytes(beaconId);
                    beaconMeasurement.anchorMinor = intToBytes(refpwr);
                    beaconMeasurement.rssi = (byte) rssi;
                    beaconMeasurement.count = 1;

                    measurement.beaconMeasurements.add(beaconMeasurement);
                }
                consumer.consume(measurement);

                // Wraps at 256; the byte cast above stores values from 128 up as negative bit
                // patterns, for example 200 becomes -56.
                sequenceNumber = (sequenceNumber + 1) % 256;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns an angle in radians into 2-degree units from 0 to 180, reversing the direction. For
     * example, π/2 gives -45, plus 180 makes 135; -π/2 gives 45; 2π gives 0. Callers skip NaN
     * themselves, and this method returns 255 for NaN.
     */
    int headingToByte(float heading) {
        if (Float.isNaN(heading)) {
            return 255;
        }

        double res = -heading / Math.PI * 180 / 2;
        if (res < 0) {
            res += 180;
        }

        return (int) Math.round(res > 180 ? res - 180 : res);
    }

    public CsvSource(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line = reader.readLine();
            String cells[] = line.split(",");
            for (int i = 0; i < cells.length; i++) {
                // A repeated header name keeps the index of its last occurrence.
                columnIndex.put(cells[i], i);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not read CSV header", e);
        }
    }

    @Override
    public void setMeasurementConsumer(MeasurementConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void start(Context context) {
        consumer.start();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(pollTask, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void stop() {
        consumer.stop();
        // shutdown lets a row already in progress finish but schedules no more, and clearing the
        // field makes isRunning return false.
        scheduler.shutdown();
        scheduler = null;
    }

    @Override
    public boolean isRunning() {
        return scheduler != null;
    }

    private byte[] intToBytes(int i) {
        // Little-endian, lowest byte first: 258 becomes {2, 1, 0, 0}.
        return new byte[]{(byte) (i), (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
    }
}
