/*
 * Read-only holder for a section's boundary points, description, id, linkout id, name and type. It
 * has no constructor or setters, so values come in reflectively; the linkout id binds from the
 * JSON key "linkout-id", and absent values stay null, or 0 for id.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes a section, an area given by its boundary points.
 */
public class Section {

    private ArrayList<PointF> boundary;
    private String description;
    private int id;

    @SerializedName("linkout-id")
    private String linkoutId;

    private String name;
    private String type;

    /**
     * Returns the single boundary list as stored, with its points in their original order.
     */
    public ArrayList<PointF> getBoundaries() {
        return boundary;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getLinkoutId() {
        return linkoutId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

}
