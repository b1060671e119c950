package com.ralberix.android.model;

/**
 * A point in venue coordinates; z is a height or, in navigation paths, a floor id.
 */
public class Coordinate3D {

    private float x;
    private float y;
    private float z;

    public Coordinate3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * Euclidean distance in three dimensions.
     */
    public double distanceTo(Coordinate3D other) {
        double dx = other.x - x;
        double dy = other.y - y;
        double dz = other.z - z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
