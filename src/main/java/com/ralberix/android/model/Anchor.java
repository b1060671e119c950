/*
 * Places a beacon within a deployment, as read from JSON, and can hold a Beacon linked to it
 * afterwards for display. State and type stay strings and are mapped to enums on each getter call.
 */
package com.ralberix.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a Beacon that has been assigned to a Deployment.
 */

public class Anchor {

    @SerializedName("deployment-id")
    private int deploymentId;

    private Coordinate3D direction;

    private String state;

    private Coordinate3D position;

    private String type;

    private Beacon linkedBeacon;

    public enum State {

        Current("current"),
        Historical("historical");

        String title;
        State(String title) {this.title = title;}
        public String getTitle() {return title;}
    }

    public int getDeploymentId() {
        return deploymentId;
    }

    public Coordinate3D getDirection() {
        return direction;
    }

    public Coordinate3D getPosition() {
        return position;
    }

    /**
     * Only the exact string current gives Current; any other value, including null, gives
     * Historical.
     */
    public State getState() {
        if(State.Current.getTitle().equals(state)) return State.Current;
        return State.Historical;
    }

    public Beacon.Type getType() {
        // Matches beacon ignoring case; every other value yields BHub, never Unknown, and a null
        // type throws NullPointerException.
        if(Beacon.Type.BBeacon.getTitle().toLowerCase().equals(type.toLowerCase())) return Beacon.Type.BBeacon;
        return Beacon.Type.BHub;
    }

    public Beacon getLinkedBeacon() {
        return linkedBeacon;
    }

    public void link(Beacon beacon) {
        linkedBeacon = beacon;
    }

    @Override
    public String toString() {
        // A linked beacon's text wins; otherwise the deployment id, plus X, Y and Z when a
        // position is set.
        if(linkedBeacon == null) {
            if(position == null) {
                return "Deployment ID " + deploymentId;
            }
            else return "Deployment ID " + deploymentId + ", Coordinates (" + position.getX() + ", " + position.getY() + ", " + position.getZ() + ")";
        }
        else return linkedBeacon.toString();
    }
}
