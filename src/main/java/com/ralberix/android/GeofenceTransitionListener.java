package com.ralberix.android;

import com.ralberix.android.model.Geofence;

/**
 * Callbacks that GeofenceManager invokes on geofence entry and exit.
 */
public interface GeofenceTransitionListener {

    void onGeofenceEntered(Geofence geofence);

    void onGeofenceLeft(Geofence geofence);
}
