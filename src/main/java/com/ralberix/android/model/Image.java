/*
 * Describes a floorplan image: its name, URL, a scale factor and an origin point, all readable
 * through getters only.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

public class Image {

    private String name;
    private String url;
    private float scale;
    private PointF origin;

    public String getName() {
        return name;
    }

    public PointF getOrigin() {
        return origin;
    }

    public float getScale() {
        return scale;
    }

    public String getUrl() {
        return url;
    }

}
