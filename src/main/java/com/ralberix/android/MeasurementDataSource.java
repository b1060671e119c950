package com.ralberix.android;

import android.content.Context;

/**
 * A MeasurementDataSource feeds the positioning engine with measurement data of IPS observation modalities (radio, magnetic, inertial, ...)
 */
public interface MeasurementDataSource {
  /**
   * Sets the MeasurementConsumer, which is typically the positioning engine.
   */
  void setMeasurementConsumer(MeasurementConsumer consumer);

  /**
   * Called when the measurement acquisition must be started.
   * @param context Context on which the source is running.
   */
  void start(Context context);

  /**
   * Called when the measurement acquisition must be stopped.
   */
  void stop();

  /**
   * @return true this source is up and running
   */
  boolean isRunning();
}
