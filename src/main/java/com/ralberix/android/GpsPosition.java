package com.ralberix.android;

/**
 * Read-only position with latitude, longitude, altitude, bearing and compass values.
 */
public interface GpsPosition {

    double getLatitude();

    double getLongitude();

    double getAltitude();

    double getBearing();

    double getCompass();
}
