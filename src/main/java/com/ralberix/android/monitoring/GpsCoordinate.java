/*
 * Serializable holder for the latitude, longitude and accuracy of the location that triggered a
 * geofence, passed as an intent extra.
 */
package com.ralberix.android.monitoring;

import java.io.Serializable;

public class GpsCoordinate implements Serializable {

    double latitude = 0.0;
    double longitude = 0.0;
    float accuracy = 0.0f;
}
