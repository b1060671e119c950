/*
 * Describes a tracked mobile device and its assignee, built locally through either constructor or
 * filled from JSON through the hyphenated SerializedName keys. Only type can be changed after
 * construction.
 */
package com.ralberix.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Mobile {

    private String affiliation;

    @SerializedName("assignee-name")
    private String assigneeName;

    private String description;

    @SerializedName("device-id")
    private String deviceId;

    private int     id;

    @SerializedName("last-seen")
    private Date    lastSeen;

    @SerializedName("linkout-id")
    private String linkoutId;

    private String  type;

    /**
     * Sets the five caller-supplied fields; id, lastSeen and affiliation are set by no constructor
     * or setter, so they stay 0 or null unless filled from JSON.
     */
    public Mobile(String assigneeName,
                  String description,
                  String deviceId,
                  String linkoutId,
                  String type) {

        this.assigneeName   = assigneeName;
        this.description    = description;
        this.deviceId       = deviceId;
        this.linkoutId      = linkoutId;
        this.type           = type;
    }

    /**
     * Same as the five-argument form but leaves type null until setType is called.
     */
    public Mobile(String assigneeName,
                  String description,
                  String deviceId,
                  String linkoutId) {

        this.assigneeName   = assigneeName;
        this.description    = description;
        this.deviceId       = deviceId;
        this.linkoutId      = linkoutId;
    }

    public String getAssigneeName() {

        return assigneeName;
    }

    public String getDescription() {

        return description;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public int getId() {

        return id;
    }

    public Date getLastSeen() {

        return lastSeen;
    }

    public String getLinkoutId() {

        return linkoutId;
    }

    public String getType() {

        return type;
    }

    /**
     * The only mutator; it can fill in the type left null by the four-argument constructor.
     */
    public void setType(String type) {

        this.type = type;
    }

    public String getAffiliation() {
        return affiliation;
    }
}
