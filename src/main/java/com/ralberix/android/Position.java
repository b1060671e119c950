package com.ralberix.android;

/**
 * One positioning result. X, Y, bearing and altitude are map-relative. Only getGlobalPosition and
 * getCompass are geographic.
 */
public interface Position {
  enum TrackerState { Inactive, Active, Exited }

  /**
   * X-coordinate of position (in map coordinates)
   */
  double getX();

  /**
   * Y-coordinate of position (in map coordinates)
   */
  double getY();

  /**
   * Altitude of position (in map coordinates)
   */
  double getAltitude();

  /**
   * Absolute geographic position
   */
  GpsPosition getGlobalPosition();

  /**
   * Bearing/heading of position (in map direction)
   */
  double getBearing();

  /**
   * Compass heading of position. In degrees between -180.0 and 180.0.
   */
  double getCompass();

  /**
   * Floor ID of position
   */
  long getFloorId();

  /**
   * Timestamp of position (system time milliseconds)
   */
  long getTime();
  /**
   * Lifecycle state of the tracker that produced this position.
   */
  TrackerState getTrackerState();

  /**
   * KF position quality (lower is better)
   */
  double getQuality();

  /**
   * KF standard deviation in X direction
   */
  double getSdX();

  /**
   * KF standard deviation in Y direction
   */
  double getSdY();
}
