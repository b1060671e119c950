/*
 * Holds a wall segment's id, two end points and width; with no constructor or setters, the fields
 * keep their defaults unless filled reflectively.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

/**
 * Describes a wall segment between two points.
 */
public class Wall {

    private int id;
    private PointF p1;
    private PointF p2;
    private float width;

    public int getId() {
        return id;
    }

    public PointF getP1() {
        return p1;
    }

    public PointF getP2() {
        return p2;
    }

    public float getWidth() {
        return width;
    }
}
