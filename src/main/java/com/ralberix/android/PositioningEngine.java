package com.ralberix.android;

/**
 * Extends MeasurementConsumer, so it can be passed straight to
 * MeasurementDataSource.setMeasurementConsumer.
 */
public interface PositioningEngine extends MeasurementConsumer {
  enum State { Uninitialized, SearchingVenue, DownloadingModel, NetworkError, Initializing, Active, PositionLost, PositioningUnavailable }

  /**
   * Sets a listener which receives state updates of the positioning engine.
   * @param listener Listening instance which receives updates of the engines state.
   */
  void setStateListener(EngineStateListener listener);

  /**
   * Returns the engine's current internal state.
   * @return Current engine state.
   */
  State getState();

  /**
   * Sets a listener which receives position updates of the positioning engine.
   * @param positionListener Listening instance which receives updates of the managed position.
   */
  void setPositionListener(PositionListener positionListener);
}
