/*
 * Holds a named geofence read from JSON: its boundary as an ordered list of points, plus an id and
 * a provenance string.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

import java.util.ArrayList;

public class Geofence {

    private int id;
    private String name;
    private ArrayList<PointF> boundaries;
    private String provenance;

    public ArrayList<PointF> getBoundaries() {
        return boundaries;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvenance() {
        return provenance;
    }

}
