/*
 * Mutable, setter-driven implementation of the engine configuration that can load itself from
 * SharedPreferences and save itself back. Field initializers supply defaults for a freshly built
 * instance. setFromPreferences applies its own per-key defaults, which differ in places: useSSL
 * starts true here but defaults to false when loaded. isConfigured decides whether the API URL,
 * hub host and token are enough to connect.
 */
package com.ralberix.android;

import android.content.SharedPreferences;
import android.util.Log;

import java.net.URI;

public class SimpleYooBeeConfiguration implements YooBeeConfiguration {
  private String apiUrl;
  private String oAuthToken;
  private int maxImageWidth = 1024;
  private int maxImageHeight = 768;
  private boolean useSSL = true;
  private boolean allowUntrustedSSLCerts = false;
  private String hubHost;
  /**
   * Default hub port, and also the fallback when the stored port string does not parse.
   */
  private int hubPort = 5000;
  private boolean standstillDetectionEnabled = true;
  private boolean sensorLoggingEnabled = false;
  private boolean wifiEnabled = false;
  private boolean magnetoEnabled = true;
  private boolean gyroEnabled = true;
  private boolean wheelEnabled = false;
  private boolean keepAlive = true;
  private boolean geofence = false;

  @Override
  public String getApiURL() {
    return apiUrl;
  }

  @Override
  public String getOAuthToken() {
    return oAuthToken;
  }

  public void setApiURL(String value) {
    apiUrl = value;
  }

  public void setoAuthToken(String value) {
    oAuthToken = value;
  }

  @Override
  public int getMaxImageHeight() {
    return maxImageHeight;
  }

  @Override
  public int getMaxImageWidth() {
    return maxImageWidth;
  }

  @Override
  public boolean useSSL() {
    return useSSL;
  }

  @Override
  public boolean allowUntrustedSSLCerts() {
    return allowUntrustedSSLCerts;
  }

  public void setAllowUntrustedSSLCerts(boolean value) {
    allowUntrustedSSLCerts = value;
  }

  @Override
  public String getHubHost() {
    return hubHost;
  }

  public void setHubHost(String hubHost) {
    this.hubHost = hubHost;
  }

  @Override
  public int getHubPort() {
    return hubPort;
  }

  public void setHubPort(int hubPort) {
    this.hubPort = hubPort;
  }

  public void setUseSSL(boolean useSSL) {
    this.useSSL = useSSL;
  }

  @Override
  public boolean standstillDetectionEnabled() {
    return standstillDetectionEnabled;
  }

  @Override
  public boolean sensorLoggingEnabled() {
    return sensorLoggingEnabled;
  }

  @Override
  public boolean wifiEnabled() {
    return wifiEnabled;
  }

  @Override
  public boolean magnetoEnabled() {
    return magnetoEnabled;
  }

  @Override
  public boolean wheelEnabled() {
    return wheelEnabled;
  }

  @Override
  public boolean gyroEnabled() {
    return gyroEnabled;
  }

  /**
   * None means GPS is off; getGpsEnabled and setGPSEnabled translate between this value and a
   * boolean.
   */
  private GpsSource gpsSource = GpsSource.None;

  @Override
  public GpsSource gpsSource() {
    return gpsSource;
  }

  public boolean isKeepAlive() {
    return keepAlive;
  }

  public void setKeepAlive(final boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  public boolean isGeofence() {
    return this.geofence;
  }

  public void setGeofence(final boolean geofence) {
    this.geofence = geofence;
  }

  public void setStandstillDetectionEnabled(boolean enabled) {
    standstillDetectionEnabled = enabled;
  }

  public void setSensorLoggingEnabled(boolean enabled) {
    sensorLoggingEnabled = enabled;
  }

  public void setWifiEnabled(boolean enabled) {
    wifiEnabled = enabled;
  }

  public void setMagnetoEnabled(boolean enabled) {
    magnetoEnabled = enabled;
  }

  public void setGyroEnabled(boolean enabled) {
    gyroEnabled = enabled;
  }

  public void setWheelEnabled(boolean enabled) {
    wheelEnabled = enabled;
  }

  /**
   * true selects GpsSatellite specifically, not any other source, and false selects None.
   */
  public void setGPSEnabled(final boolean enabled) {
    gpsSource = enabled ? GpsSource.GpsSatellite : GpsSource.None;
  }

  public boolean getGpsEnabled() {
    return gpsSource != GpsSource.None;
  }

  public void setGpsSource(final GpsSource gpsSource) {
    this.gpsSource = gpsSource;
  }

  public GpsSource getGpsSource() {
    return this.gpsSource;
  }

  /**
   * Reads every setting from prefs. When a key is missing, its default replaces the current value.
   */
  public void setFromPreferences(SharedPreferences prefs) {
    hubHost = prefs.getString("host", "");
    try {
      // Port is stored as a string. A missing key yields an empty string, which fails to parse, so
      // the port falls back to 5000.
      hubPort = Integer.valueOf(prefs.getString("port", ""));
    } catch (NumberFormatException e) {
      hubPort = 5000;
    }
    oAuthToken = prefs.getString("token", "");
    useSSL = prefs.getBoolean("enableSSL", false);
    apiUrl = prefs.getString("api-url", "");
    standstillDetectionEnabled = prefs.getBoolean("standstill-detection-enabled", true);
    sensorLoggingEnabled = prefs.getBoolean("sensor-logging-enabled", false);
    wifiEnabled = prefs.getBoolean("wifi-enabled", false);
    magnetoEnabled = prefs.getBoolean("magneto-enabled", true);
    gyroEnabled = prefs.getBoolean("gyro-enabled", true);
    wheelEnabled = prefs.getBoolean("wheel-enabled", false);
    final int gpsOrdinal = prefs.getInt("gps-source", 0);
    // An out-of-range ordinal leaves the current source unchanged.
    if (gpsOrdinal >= 0 && gpsOrdinal < GpsSource.values().length) {
      gpsSource = GpsSource.values()[gpsOrdinal];
    }
    // Runs after the gps-source read and overwrites it: gps-enabled true, its default, gives
    // GpsSatellite, and false gives None.
    setGPSEnabled(prefs.getBoolean("gps-enabled", true));
    keepAlive = prefs.getBoolean("keepAlive", true);
    geofence = prefs.getBoolean("geofenceNot", false);
    // Standstill detection ends up off after loading, whatever the stored value.
    setStandstillDetectionEnabled(false);
    Log.d("checkinator1", String.valueOf(prefs.getBoolean("gps-enabled", false)));
  }

  /**
   * Null strings are skipped, so earlier stored values for those keys remain. commit writes
   * synchronously.
   */
  public void saveToPreferences(SharedPreferences prefs) {
    SharedPreferences.Editor edit = prefs.edit();
    if (apiUrl != null) {
      edit.putString("api-url", apiUrl);
    }
    if (oAuthToken != null) {
      edit.putString("token", oAuthToken);
    }
    edit.putBoolean("enableSSL", useSSL);
    if (hubHost != null) {
      edit.putString("host", hubHost);
    }
    edit.putString("port", String.valueOf(hubPort));

    edit.putBoolean("standstill-detection-enabled", standstillDetectionEnabled);
    edit.putBoolean("sensor-logging-enabled", sensorLoggingEnabled);
    edit.putBoolean("wifi-enabled", wifiEnabled);
    edit.putBoolean("magneto-enabled", magnetoEnabled);
    edit.putBoolean("gyro-enabled", gyroEnabled);
    edit.putBoolean("wheel-enabled", wheelEnabled);
    if (gpsSource != null) {
      edit.putInt("gps-source", gpsSource.ordinal());
    }
    edit.commit();
  }

  /**
   * Requires an http or https API URL plus a non-empty hub host and token.
   */
  public boolean isConfigured() {
    return isValidUrl(apiUrl) && hubHost != null && !hubHost.isEmpty() && oAuthToken != null && !oAuthToken.isEmpty();
  }

  private static boolean isValidUrl(String url) {
    if (url == null) {
      return false;
    }

    try {
      URI uri = new URI(url);
      // The scheme comparison is case-sensitive, so a scheme written in capitals is rejected. A
      // malformed URL throws and is rejected too.
      if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
        return true;

      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }
}
