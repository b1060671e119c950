package com.ralberix.android;

/**
 * Three position sources: none, GPS satellite, or Google services.
 */
public enum GpsSource {

    None, GpsSatellite, GoogleServices
}
