package com.ralberix.android;

import java.util.Map;

/**
 * Receives measurements from a MeasurementDataSource, which also drives start and stop.
 */
public interface MeasurementConsumer {
  /**
   * Inject a new measurement into the positioning engine
   */
  void consume(Measurement measurement);
  long getMobileId();
  boolean isReady();
  void setConfiguration(YooBeeConfiguration configuration);
  void start();
  void stop();

  Map<String, Long> getAllTypeIds();
}
