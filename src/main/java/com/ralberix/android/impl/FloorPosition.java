package com.ralberix.android.impl;

/**
 * Use the public fields to get access to a position in 2d coordinates:
 *  - floorId: refers to the id of the floor the position is on.
 *  - x, y: the position on that floor.
 */
public class FloorPosition {

    /**
     * These are mutable public fields with no validation or copying.
     */
    public long floorId;
    public double x;
    public double y;
}
