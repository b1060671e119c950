package com.ralberix.android.model;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes a zone, an area given by its boundary points.
 */
public class Zone {

    private ArrayList<PointF> boundary;
    private String description;
    private int id;

    @SerializedName("linkout-id")
    private String linkoutId;

    private String name;
    private String type;

    /**
     * Filled from the JSON key floor-zone; an absent key leaves it at 0.
     */
    @SerializedName("floor-zone")
    private int floorZone;
}
