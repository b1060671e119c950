package com.ralberix.android.model;

/**
 * A point on a floor, in venue coordinates.
 */
public class CoordinateXY {

    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
