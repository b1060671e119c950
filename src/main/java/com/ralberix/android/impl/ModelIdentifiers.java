/*
 * Reads a cached model archive once and keeps only what is needed to recognise it later: beacon
 * MACs and iBeacon UUIDs, the venue's global transform and bounding box, its last-modified date
 * and the venue itself. ModelCache calls matchGps and matchBeacons on these to decide whether the
 * device is at this venue.
 */
package com.ralberix.android.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Beacon;
import com.ralberix.android.model.Circle;
import com.ralberix.android.model.Model;
import com.ralberix.android.model.Venue;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds IDs of a model that can be used to identify it
 */
public class ModelIdentifiers {

    private Set<String> macAddresses = new HashSet<>();
    private Set<String> uuids = new HashSet<>();
    /**
     * Null when the venue has no global transform, in which case matchGps answers false.
     */
    private Matrix globalTransform = null;
    private RectF boundingBox = null;

    public final String lastModifiedDate;
    public final Venue venue;

    public ModelIdentifiers(YooBeeConfiguration configuration, File file) throws IOException {
        Model model = new Model(configuration, file);
        List<Beacon> beacons = model.getBeacons();
        for (Beacon beacon : beacons) {
            if (beacon.getMac() != null && !beacon.getMac().isEmpty()) {
                // Because MACs are stored lowercased, matchBeacons finds a MAC only if the caller
                // also passes it in lowercase, since contains compares exact strings; UUIDs are
                // kept as the model gives them.
                macAddresses.add(beacon.getMac().toLowerCase());
            }
            if (beacon.getUuid() != null && !beacon.getUuid().isEmpty()) {
                uuids.add(beacon.getUuid());
            }
        }
        globalTransform = model.getVenue().getGlobalTransform();
        boundingBox = model.getVenue().getBoundingBox();
        lastModifiedDate = model.getVenue().lastModifiedDate();
        venue = model.getVenue();
    }

    public boolean matchGps(Double latitudeDeg, Double longitudeDeg) {
        if (latitudeDeg == null) {
            return false;
        }
        if (longitudeDeg == null) {
            return false;
        }
        if (globalTransform == null) {
            return false;
        }
        try {
            Matrix transform = new Matrix();
            // The inverse of the venue's global transform takes GPS coordinates into model
            // coordinates.
            globalTransform.invert(transform);

            // Longitude goes in as x and latitude as y, narrowed to float before mapping.
            float[] coordinate = new float[]{(float) ((double) longitudeDeg), (float) ((double) latitudeDeg)};
            transform.mapPoints(coordinate);
            if (boundingBox != null) {
                // The circle around the bounding box is a looser test than the box, so points near
                // but outside its corners still match.
                Circle circle = Circle.getCircumscribing(boundingBox);
                return circle.contains(coordinate[0], coordinate[1]);
            } else {
                // Without a bounding box, the point matches if it lies within 400 model units of
                // the model origin.
                double distance = Math.sqrt(coordinate[0] * coordinate[0] + coordinate[1] * coordinate[1]);
                return distance < 400;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("YooBee", "inModelBbox: Error mapping bbox to GPS");
        }
        return false;
    }

    public boolean matchBeacons(List<String> macAddresses2, List<IBeaconId> uuids2) {
        for (String macAddress : macAddresses2) {
            if (macAddresses.contains(macAddress)) {
                return true;
            }
        }
        for (IBeaconId uuid : uuids2) {
            // An iBeacon id matches when its toString form equals a stored UUID string exactly.
            if (uuids.contains(uuid.toString())) {
                return true;
            }
        }
        return false;
    }
}
