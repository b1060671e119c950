/*
 * Holds a venue's floors, settings, address, annotations and owner data as bound from JSON by Gson
 * in Model.readVenues. Most getters return the bound values unchanged. Three of them convert:
 * getAffiliationName maps null to an empty string, getGlobalTransform turns a list of numbers into
 * an affine Matrix, and getBoundingBox builds a RectF from the first two bbox points.
 */
package com.ralberix.android.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralberix.android.webservice.ParseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Describes a venue.
 */
public class Venue {

    private long id;
    private List<Floor> floors;
    private List<String> settings;
    private List<Coordinate3D> bbox;
    private Address address;

    @SerializedName("affiliation-name")
    private String affiliationName;

    @SerializedName("owner-id")
    private long ownerId;

    /**
     * Has no SerializedName, so it binds from the JSON key "lastModifiedDate".
     */
    private String lastModifiedDate;

    @SerializedName("global-transform")
    private String globalTransform;

    private VenueAnnotations annotations;

    public long getId() {
        return id;
    }

    public Address getAddress() {
        return address;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getAffiliationName() {
        return affiliationName == null ? "" : affiliationName;
    }

    /**
     * Reads the name through address, so address must be non-null.
     */
    public String toString() {
        return "Venue ID " + id + ", name " + address.getName();
    }

    public List<String> getSettings() {
        return settings;
    }

    /**
     * Parses a JSON array of at least six numbers, for example [2,0,0,2,10,5], which gives scale 2
     * on both axes and a translation of (10,5). Returns null when the value is absent.
     */
    public Matrix getGlobalTransform() {
        if (globalTransform != null ) {
            Matrix result = new Matrix();
            List<Float> values = ParseJSON.parseList(globalTransform, Float.class);
            // affine values in the order [scaleX, skewY, skewX, scaleY, transX, transY]
            float values3[] = new float[9];
            values3[Matrix.MSCALE_X] = values.get(0);
            values3[Matrix.MSKEW_X] = values.get(2);
            values3[Matrix.MTRANS_X] = values.get(4);
            values3[Matrix.MSKEW_Y] = values.get(1);
            values3[Matrix.MSCALE_Y] = values.get(3);
            values3[Matrix.MTRANS_Y] = values.get(5);
            // The bottom row 0, 0, 1 keeps the matrix affine, with no perspective.
            values3[Matrix.MPERSP_0] = 0;
            values3[Matrix.MPERSP_1] = 0;
            values3[Matrix.MPERSP_2] = 1;
            result.setValues(values3);
            return result;
        }
        return null;
    }

    public VenueAnnotations getAnnotations() {
        return annotations;
    }

    public String lastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * Uses the first bbox point as left/top and the second as right/bottom; returns null when bbox
     * is absent.
     */
    public RectF getBoundingBox() {
        RectF result = null;
        if (bbox != null) {
            result = new RectF(bbox.get(0).getX(), bbox.get(0).getY(),
                    bbox.get(1).getX(), bbox.get(1).getY());
        }
        return result;
    }
}
