/*
 * Read-only settings: web API and hub endpoints, TLS handling, image size limits, sensor toggles
 * and GPS source; Serializable so an instance can be serialized whole.
 */
package com.ralberix.android;

import java.io.Serializable;

public interface YooBeeConfiguration extends Serializable {
  String getApiURL();
  int getMaxImageWidth();
  int getMaxImageHeight();
  String getOAuthToken();

  boolean useSSL();
  boolean allowUntrustedSSLCerts();

  String getHubHost();
  int getHubPort();
  boolean standstillDetectionEnabled();
  boolean sensorLoggingEnabled();
  boolean wifiEnabled();
  boolean magnetoEnabled();
  boolean wheelEnabled();
  boolean gyroEnabled();
  GpsSource gpsSource();
}
