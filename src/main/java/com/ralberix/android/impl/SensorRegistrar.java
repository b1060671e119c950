/*
 * Registers sensor listeners through the given SensorManager with a sampling delay and a maximum
 * report latency, and refuses to load on Android versions below API 19.
 */
package com.ralberix.android.impl;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

/**
 * Sensor registrar handling listener delays
 */
class SensorRegistrar {

  private final SensorManager sensorManager;

  static {
    // The four-argument registerListener with a report latency exists only from API 19.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      throw new RuntimeException("Build version < 19!");
    }
  }

  public SensorRegistrar(SensorManager sensorManager) {
    this.sensorManager = sensorManager;
  }

  public void register(SensorEventListener eventListener, Sensor sensor, int reportingDelay, int latencyMicroseconds) {
    sensorManager.registerListener(eventListener, sensor, reportingDelay, latencyMicroseconds);
  }

  /**
   * Empty body; calling it still runs the static version check, since it initialises the class.
   */
  public static void prepare() {
  }
}
