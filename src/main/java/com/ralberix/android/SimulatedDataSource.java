/*
 * Replays a named trajectory from a venue model as synthetic sensor data, sending one Measurement
 * per second to the consumer. Each tick advances 0.8 map units along the path and reports the
 * movement direction as a magnetometer heading with one step. It also adds a noisy log-distance
 * RSSI for every anchor whose value exceeds -100, and a GPS fix when the venue has a global
 * transform. Venue and trajectory come either directly from a constructor or later from an
 * asynchronous model load, and ticks do nothing until both are present.
 */
package com.ralberix.android;

import android.content.Context;
import android.graphics.Matrix;
import android.util.Log;

import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.model.Anchor;
import com.ralberix.android.model.Coordinate3D;
import com.ralberix.android.model.Floor;
import com.ralberix.android.model.Model;
import com.ralberix.android.model.Trajectory;
import com.ralberix.android.model.Venue;
import com.ralberix.android.webservice.AsyncModelResponse;
import com.ralberix.android.webservice.Models;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SimulatedDataSource implements MeasurementDataSource {
  /**
   * Volatile because the model load callback may set these while ticks read them on the executor
   * thread.
   */
  private volatile Venue venue;
  private volatile Trajectory trajectory;
  private MeasurementConsumer consumer;
  private ScheduledExecutorService executor;
  /**
   * Packet sequence number, wrapped to 0..255 after each tick.
   */
  private int sequence = 0;
  private Coordinate3D lastPosition = null;
  private int vertexIndex = -1;
  private int stepIndex = 0;
  private Random random = new Random();

  /**
   * With no cached model, a full load is requested. With a cache, the cached venue's modification
   * date is sent so the server can answer 304. A 200 with a model uses the fresh model, while a
   * 304 or a failed request falls back to the cached one. Any other status leaves the source
   * without a trajectory, and so does a failed load when there is no cache.
   */
  public SimulatedDataSource(Context context, YooBeeConfiguration configuration, final long modelId, final String trajectoryName) {
    final Model cachedModel = ModelCache.loadModel(context, configuration, modelId);
    if (cachedModel == null) {
      Models.asyncLoad(modelId, context, null, new AsyncModelResponse() {
        @Override
        public void onModelLoaded(Model model, int status) {
          if (status == 200 && model != null) {
            selectTrajectory(model, trajectoryName);
          }
        }

        @Override
        public void onRequestFailed() {

        }
      }, configuration);

    } else {
      Models.asyncLoad(modelId, context, cachedModel.getVenue().lastModifiedDate(), new AsyncModelResponse() {
        @Override
        public void onModelLoaded(Model model, int status) {
          if (status == 200 && model != null) {
            selectTrajectory(model, trajectoryName);
          } else if (status == 304) {
            selectTrajectory(cachedModel, trajectoryName);
          }
        }

        @Override
        public void onRequestFailed() {
          selectTrajectory(cachedModel, trajectoryName);
        }
      }, configuration);
    }
  }

  public SimulatedDataSource(Venue venue, Trajectory trajectory) {
    this.venue = venue;
    this.trajectory = trajectory;
  }

  private void reset() {
    lastPosition = null;
    vertexIndex = 0;
    stepIndex = 0;
  }

  /**
   * Needs at least two vertices. When the current segment is used up, it moves to the next one,
   * wrapping to the first segment after the last, and restarts at that segment's start vertex.
   * Example: a 2.0-unit segment yields offsets 0, 0.8 and 1.6; offset 2.4 reaches the end, so the
   * next segment begins.
   */
  private Coordinate3D nextPosition() {
    Coordinate3D v0 = trajectory.getVertices().get(vertexIndex);
    Coordinate3D v1 = trajectory.getVertices().get(vertexIndex + 1);

    Coordinate3D position = interpolate(v0, v1, stepIndex);
    if (position == null) {
      if (++vertexIndex == trajectory.getVertices().size() - 1) {
        vertexIndex = 0;
      }
      v0 = trajectory.getVertices().get(vertexIndex);
      v1 = trajectory.getVertices().get(vertexIndex + 1);
      stepIndex = 0;
      position = interpolate(v0, v1, 0);
    }
    ++stepIndex;
    return position;
  }

  /**
   * Returns the point step × 0.8 units from v0 toward v1 in the xy plane, keeping v0's z. It
   * returns null once that distance is no longer shorter than the segment, so v1 itself is never
   * returned.
   */
  private Coordinate3D interpolate(Coordinate3D v0, Coordinate3D v1, int step) {
    float dx = v1.getX() - v0.getX();
    float dy = v1.getY() - v0.getY();
    float d = (float) Math.sqrt((dx * dx) + (dy * dy));
    float maxDistance = 0.8f * step;

    if (maxDistance < d) {
      float x = v0.getX() + dx / d * 0.8f * step;
      float y = v0.getY() + dy / d * 0.8f * step;
      float z = v0.getZ();
      return new Coordinate3D(x, y, z);
    } else {
      return null;
    }
  }

  /**
   * Anchor height is relative to its floor, so the floor elevation is added. The log is natural: a
   * distance of 1 unit gives -40, and about 20.1 units gives -100.
   */
  private float rssiAt(Floor floor, Anchor anchor, Coordinate3D position) {
    Coordinate3D old = new Coordinate3D(
      anchor.getPosition().getX(),
      anchor.getPosition().getY(),
      anchor.getPosition().getZ() + floor.getElevation());
    double distance = position.distanceTo(old);
    return (float) (-40 + (-20.0 * Math.log(distance)));
  }

  /**
   * Negates a radian heading, converts it to degrees, halves it and shifts negatives up by 180,
   * giving 0..180 at two degrees per unit. Example: π/2 gives -90, then -45, then 135. NaN maps to
   * 0xff.
   */
  private int headingToByte(float heading) {
    if (Float.isNaN(heading)) {
      return 0xff;
    }

    double degrees = (-heading) / Math.PI * 180;
    degrees = degrees / 2.0;
    if (degrees < 0) {
      degrees += 180.0;
    }
    degrees = degrees > 180.0 ? degrees - 180.0 : degrees;
    return (int) Math.round(degrees);
  }

  private Runnable tickTask = new Runnable() {
    @Override
    public void run() {
      if (trajectory == null || venue == null) {
        return;
      }

      // get next position
      Coordinate3D position = nextPosition();

      // compute movement direction
      final float directionX;
      final float directionY;
      // The first tick after start has no previous point, so its direction is zero and its heading
      // is 0.
      if (lastPosition != null) {
        directionX = position.getX() - lastPosition.getX();
        directionY = position.getY() - lastPosition.getY();
      } else {
        directionX = 0;
        directionY = 0;
      }
      // mag heading
      final float heading = (directionY != 0 || directionX != 0) ? (float) Math.atan2(directionY, directionX) : 0;
      // one step per tick
      final float stepLength = 1;

      // prepare sensor measurement
      Measurement measurement = new Measurement();
      measurement.tagMeasurement = new Measurement.TagMeasurement();
      measurement.tagMeasurement.magnetoHeading = (byte) headingToByte(heading);
      measurement.tagMeasurement.steps = (byte) (stepLength);
      // The cast keeps the low eight bits, so sequence 200 is stored as -56.
      measurement.sequenceNumber = (byte) sequence;

      // prepare observation measurement
      for (Floor floor : venue.getFloors()) {
        for (Anchor anchor : floor.getAnchors()) {
          float rssi = (float) (rssiAt(floor, anchor, position) + random.nextGaussian() * 3.0);
          // Noise is Gaussian with standard deviation 3; readings at or below -100 are dropped.
          if (rssi > -100) {
            Long floorId = floor.getId();
            int deploymentId = anchor.getDeploymentId();
            Measurement.BeaconMeasurement obs = new Measurement.BeaconMeasurement();
            obs.anchorMac = null;
            obs.anchorUuid = null;
            obs.anchorMajor = null;
            obs.anchorMinor = null;
            obs.floorId = floorId;
            obs.deploymentId = deploymentId;
            obs.rssi = (byte) rssi;
            obs.count = 1;
            measurement.beaconMeasurements.add(obs);
          }
        }
      }

      // add simulated GPS if available
      Matrix mat = venue.getGlobalTransform();
      if (mat != null) {
        float[] pos = { position.getX(), position.getY() };
        // mapPoints transforms the array in place; x becomes longitude and y becomes latitude.
        mat.mapPoints(pos);
        measurement.tagMeasurement.gpsLongitude = (double) pos[0];
        measurement.tagMeasurement.gpsLatitude = (double) pos[1];
        measurement.tagMeasurement.gpsAccuracy = 5.0f;
      }

      // inject measurement
      lastPosition = position;
      consumer.consume(measurement);
      sequence = (sequence + 1) % 256;
    }
  };

  /**
   * If no trajectory name matches, the field keeps any earlier value, and the error is logged only
   * when that value is null.
   */
  private void selectTrajectory(Model model, String trajectoryName) {
    venue = model.getVenue();
    for (Trajectory trajectory : model.getTrajectories()) {
      if (trajectory.getName().equals(trajectoryName)) {
        this.trajectory = trajectory;
        break;
      }
    }
    if (this.trajectory == null) {
      Log.e("YooBee", "Could not find a trajectory named '" + trajectoryName + "' in model.");
    }
  }

  @Override
  public void setMeasurementConsumer(MeasurementConsumer consumer) {
    this.consumer = consumer;
  }

  @Override
  public void start(Context context) {
    // Repeated starts are ignored while running, and the consumer must already be set. reset puts
    // the walk back to the first vertex. The first tick runs at once, then one runs every second.
    if (executor == null) {
      consumer.start();
      reset();
      executor = Executors.newSingleThreadScheduledExecutor();
      executor.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
    }
  }

  @Override
  public void stop() {
    // The consumer is stopped even when no executor is running. shutdown lets a tick already in
    // progress finish.
    if (consumer != null) {
      consumer.stop();
    }
    if (executor != null) {
      executor.shutdown();
      executor = null;
    }
  }

  @Override
  public boolean isRunning() {
    return executor != null;
  }
}
