/*
 * Models a beacon or basestation device, holding its hardware details, its floor, venue and cell
 * ids, and its deployment position. The no-argument constructor and the SerializedName fields let
 * it be filled from JSON with hyphenated keys. bind copies placement from an Anchor and a Floor
 * and enables the device, while unbind resets those same four fields, so the pair switches the
 * beacon between deployed and not. The type is kept as a string and mapped to the Type enum on
 * read, and toString picks its label from whether an id and a position are set.
 */
package com.ralberix.android.model;

import android.graphics.PointF;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Represents a Beacon or Basestation.
 */

public class Beacon {

    /**
     * Each constant carries the display title that getType compares against ignoring case, so
     * changing a title changes which stored strings match it.
     */
    public enum Type  {
        BBeacon("Beacon"),
        BHub("Basestation"),
        Unknown("Unknown");

        String title;
        Type(String title) {this.title = title;}
        public String getTitle() {return title;}
    }

    private long id;

    private String mac;

    private PointF coordinates;

    private float height;

    /**
     * Stored as raw text; setType(Type) writes the enum's title, so Unknown is stored as the
     * string Unknown and getType maps it back to Unknown.
     */
    private String type;

    private String uuid;

    private String description;

    private boolean enabled;

    @SerializedName("affiliation-id")
    private long affiliationId;

    private String affiliation;

    @SerializedName("last-seen")
    private Date lastSeen;

    @SerializedName("floor-id")
    private long floorId;

    @SerializedName("venue-id")
    private long venueId;

    @SerializedName("cell-id")
    private long cellId;

    @SerializedName("deployment-id")
    private int deploymentId;

    private Coordinate3D direction;

    private Coordinate3D position;

    @SerializedName("basestation-id")
    private long basestationId;

    private String firmware;

    /**
     * Boxed, so it stays null when never set rather than defaulting to 0.0.
     */
    @SerializedName("tx-efficiency")
    private Double txEfficiency;

    @SerializedName("rx-efficiency")
    private Double rxEfficiency;

    public Beacon() {};

    /**
     * Sets only the locally known fields; id stays 0, which makes toString label the beacon by its
     * deployment id.
     */
    public Beacon(String mac, PointF coordinates, float height, String type, String description) {
        this.mac = mac;
        this.coordinates = coordinates;
        this.height = height;
        this.type = type;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setCoordinates(PointF coordinates) {
        this.coordinates = coordinates;
    }

    public PointF getCoordinates() {
        return coordinates;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Stores the title, for example BHub becomes Basestation, which getType maps back to BHub.
     */
    public void setType(Type type) {
        this.type = type.getTitle();
    }

    public void setType(String type) {
        this.type = type;
    }

    public Type getType() {
        // Matches "beacon" or "basestation" ignoring case; every other value gives Unknown. A
        // null type throws NullPointerException.
        if(Type.BBeacon.getTitle().toLowerCase().equals(type.toLowerCase())) return Type.BBeacon;
        if(Type.BHub.getTitle().toLowerCase().equals(type.toLowerCase())) return Type.BHub;
        return Type.Unknown;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLastSeen(Date lastSeen) { this.lastSeen = lastSeen; }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public long getCellId() {
        return cellId;
    }

    public void setVenueId(long venueId) {
        this.venueId = venueId;
    }

    public long getVenueId() {
        return venueId;
    }

    public void setDeploymentId(int deploymentId) {
        this.deploymentId = deploymentId;
    }

    public int getDeploymentId() {
        return deploymentId;
    }

    public void setDirection(Coordinate3D direction) {
        this.direction = direction;
    }

    public Coordinate3D getDirection() {
        return direction;
    }

    public void setPosition(Coordinate3D position) {
        this.position = position;
    }

    public Coordinate3D getPosition() {
        return position;
    }

    public void setBasestationId(int basestationId) {
        this.basestationId = basestationId;
    }

    public long getBasestationId() {
        return basestationId;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFirmware() {
        return firmware;
    }

    public long getAffiliationId() {
        return affiliationId;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public Double getTxEfficiency() {
        return txEfficiency;
    }

    public Double getRxEfficiency() {
        return rxEfficiency;
    }

    /**
     * Copies the anchor's deployment id and position and the floor's id, then enables the beacon;
     * the anchor's direction is not copied. Both arguments must be non-null.
     */
    public void bind(Anchor anchor, Floor floor) {
        deploymentId = anchor.getDeploymentId();
        position = anchor.getPosition();
        floorId = floor.getId();
        enabled = true;
    }

    public void unbind() {
        // -1 marks no deployment and no floor, distinct from the 0 that an unset field holds.
        deploymentId = -1;
        position = null;
        floorId = -1;
        enabled = false;
    }

    @Override
    public String toString() {
        // Four labels: an id of 0 shows the deployment id, otherwise the beacon id; a position
        // adds its X and Y only, leaving out Z. Example: id 0, deployment 7 and no position give
        // Deployment ID 7, MAC address followed by the mac.
        if(position != null) {
            if(id == 0) return "Deployment ID: " + deploymentId + ", MAC address " + mac + ", Coordinates (" + position.getX() + ", " + position.getY() + ")";
            else return "Beacon ID: " + id + ", MAC address " + mac + " , Coordinates (" + position.getX() + ", " + position.getY() + ")";
        }
        else {
            if(id == 0) return "Deployment ID " + deploymentId + ", MAC address " + mac;
            else return "Beacon ID: " + id + ", MAC address " + mac;
        }
    }
}
