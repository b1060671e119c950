package com.ralberix.android.impl;

/** Detects whether the device has been held still */
final class StillnessDetector {
  private long lastMoveTime = -1;
  private final float[] lastSample = new float[3];

  public StillnessDetector() {
  }

  /**
   * Has the user been stationary?
   *
   * @param sample Acceleration sample
   * @param time Sample timestamp
   */
  public boolean isStationary(float[] sample, long time) {
    // A change of more than 0.75 between consecutive samples counts as movement.
    // The device is stationary once no movement has been seen for 15 seconds.

    if (lastMoveTime == -1) {
      //initialize
      lastSample[0] = sample[0];
      lastSample[1] = sample[1];
      lastSample[2] = sample[2];
      // The first sample counts as movement, so stationary is reported no sooner than 15 s after
      // it.
      lastMoveTime = time;
      return false;
    }

    float dx = sample[0] - lastSample[0];
    float dy = sample[1] - lastSample[1];
    float dz = sample[2] - lastSample[2];
    // Each sample is compared with the previous one, not a fixed baseline, so slow drift never
    // counts as movement.
    double diff = Math.sqrt(dx * dx + dy * dy + dz * dz);

    lastSample[0] = sample[0];
    lastSample[1] = sample[1];
    lastSample[2] = sample[2];

    if (diff > 0.75) {
      lastMoveTime = time;
    }

    // Times are in nanoseconds: 15_000_000_000 ns is 15 s.
    return time - lastMoveTime >= /* 15 sec */ 15_000_000_000L;
  }
}
