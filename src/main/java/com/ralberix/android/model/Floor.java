/*
 * Holds one floor of a building as read from JSON: its id, labels, elevation, and the lists of
 * placed anchors, floorplan images, obstacles, walls, geofences and sections on it. Getters hand
 * back the stored lists themselves, so callers share and can modify them.
 */
package com.ralberix.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Floor {

    /**
     * The JSON key beacons fills this list of Anchor placements, not Beacon objects.
     */
    @SerializedName("beacons")
    private ArrayList<Anchor> anchors;

    @SerializedName("floorplan-images")
    private ArrayList<Image> floorplanImages;

    private long id;

    private float elevation;

    private String code;

    private String name;

    private String shortLabel;

    private String building;


    private ArrayList<Obstacle> obstacles;

    private ArrayList<Wall> walls;

    private ArrayList<Geofence> geofences;

    private ArrayList<Section> sections;


    public ArrayList<Anchor> getAnchors() {
        return anchors;
    }

    public ArrayList<Image> getFloorplanImages() {
        return floorplanImages;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        // Falls back to the name when no code was given, so the result is null only if both are.
        if (code == null) {
            return name;
        } else {
            return code;
        }
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public float getElevation() {
        return elevation;
    }

    public ArrayList<Obstacle> getObstacles() {
        return obstacles;
    }

    public ArrayList<Section> getSection() {
        return sections;
    }

    public ArrayList<Wall> getWalls() {
        return walls;
    }

    public ArrayList<Geofence> getGeofences() {
        return geofences;
    }

    @Override
    public String toString() {
        return "Floor ID " + id + ", code " + code;
    }

    public String getBuilding() {
        return building;
    }

}
