package com.ralberix.android.model;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Describes an obstacle on a floor, an area given by its boundary points.
 */
public class Obstacle {

    private int id;
    private ArrayList<PointF> boundary;

    public int getId() {
        return id;
    }

    public ArrayList<PointF> getBoundary() {
        return boundary;
    }
}
