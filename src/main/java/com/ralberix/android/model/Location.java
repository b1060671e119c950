/*
 * Holds one position report for a mobile read from JSON: floor, venue and mobile ids, an XY
 * position with an accuracy value, heading, walking value, quality, state and time. Every field is
 * read-only through getters, so an instance only changes when deserialized.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("floor-id")
    private int    floorId;

    private float  heading;

    @SerializedName("mobile-id")
    private int    mobileId;

    private CoordinateXY position;

    /**
     * Stored as a PointF, so the accuracy comes as an x and a y component.
     */
    @SerializedName("position-accuracy")
    private PointF positionAccuracy;

    private int    quality;

    private String  state;

    private int     time;

    @SerializedName("venue-id")
    private int     venueId;

    private float   walking;

    public int getFloorId() {
        return floorId;
    }

    public float getHeading() {
        return heading;
    }

    public int getMobileId() {
        return mobileId;
    }

    public CoordinateXY getPosition() {
        return position;
    }

    public PointF getPositionAccuracy() {
        return positionAccuracy;
    }

    public int getQuality() {
        return quality;
    }

    public String getState() {
        return state;
    }

    public int getTime() {
        return time;
    }

    public int getVenueId() {
        return venueId;
    }

    public float getWalking() {
        return walking;
    }

}
