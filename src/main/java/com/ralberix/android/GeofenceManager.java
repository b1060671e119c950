/*
 * Turns the full list of currently active geofence ids into enter and leave events for one loaded
 * venue. loadVenue indexes every floor's fences by id. Each onGeofenceTransition call diffs the
 * incoming ids against activeFences, updates that list, and notifies registered listeners. When an
 * intent class is set, it also sends a broadcast that fromIntent can decode. Listeners may be tied
 * to a Lifecycle, and the manager observes that lifecycle so their entries are dropped on destroy.
 */
package com.ralberix.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ralberix.android.model.Floor;
import com.ralberix.android.model.Geofence;
import com.ralberix.android.model.Venue;
import com.ralberix.android.webservice.ParseJSON;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeofenceManager implements LifecycleObserver {
    /**
     * Fences currently inside, in the order they were entered. They are updated only by the
     * collect methods and loadVenue.
     */
    private List<Geofence> activeFences = new ArrayList<>();
    private List<Map.Entry<Lifecycle,  GeofenceTransitionListener>> listeners = new ArrayList<>();
    private Class<?> geofenceIntentClass = null;
    private Venue venue = null;
    private Map<Integer, Geofence> geofenceById = new HashMap<>();
    private Context context;

    GeofenceManager(Context context) {

        this.context = context;
    }

    /**
     * Reloading clears activeFences without sending leave events, so listeners are not told about
     * fences of the previous venue. Floors whose geofence list is null are skipped.
     */
    void loadVenue(Venue venue) {
        activeFences.clear();
        geofenceById.clear();
        this.venue = venue;
        if (venue != null) {
            for (Floor floor : venue.getFloors()) {
                if (floor.getGeofences() != null) {
                    for (Geofence geofence : floor.getGeofences()) {
                        geofenceById.put(geofence.getId(), geofence);
                    }
                }
            }
        }
    }

    /**
     * activeIds is the complete current set, not a delta. For example, with active fences [1,2]
     * and activeIds [2,3], fence 1 is reported left, fence 3 is reported entered, and active
     * becomes [2,3]. Left fences are collected before entered ones, but enter events are sent
     * first.
     */
    void onGeofenceTransition(int[] activeIds) {
        List<Geofence> leftFences = collectLeftFences(activeIds);
        List<Geofence> enteredFences = collectEnteredFences(activeIds);

        for (Geofence fence : enteredFences) {
            Log.d("geofence-app", "Entered geofence: " + describe(fence));
            notifyEntered(fence);
        }
        for (Geofence fence : leftFences) {
            Log.d("geofence-app", "Left geofence: " + describe(fence));
            notifyLeft(fence);
        }
    }

    public synchronized void addListener(Lifecycle lifecycle,
                                         GeofenceTransitionListener listener) {

        // SimpleEntry equality compares both lifecycle and listener. The same listener paired with
        // a different lifecycle is therefore stored again, and its callbacks fire once per entry.
        Map.Entry<Lifecycle, GeofenceTransitionListener> entry = new AbstractMap.SimpleEntry<>
                (lifecycle, listener);
        if (!listeners.contains(entry)) {
            listeners.add(entry);
        }
        // Entries with a null lifecycle are never removed by onDestroy, only by removeListener.
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    /**
     * Removes every entry for this listener, whatever lifecycle it was registered with.
     */
    public synchronized void removeListener(GeofenceTransitionListener listener) {
        Iterator<Map.Entry<Lifecycle, GeofenceTransitionListener>> it = listeners.iterator();
        while (it.hasNext()) {
            Map.Entry<Lifecycle, GeofenceTransitionListener> entry = it.next();
            if (entry.getValue().equals(listener)) {
                it.remove();
            }
        }
    }

    public List<Geofence> getActiveFences() {
        // A read-only view over the live list, so it reflects later transitions.
        return Collections.unmodifiableList(activeFences);
    }

    public void setGeofenceIntentListener(Class<?> geofenceIntentService) {
        this.geofenceIntentClass = geofenceIntentService;
    }

    /**
     * Reads back what broadcastTransition wrote. It returns null for intents without the entered
     * flag. The "geofence-id" extra holds the whole fence as JSON, not only its id.
     */
    public static Event fromIntent(Intent intent) {
        if ((intent.getExtras() == null) ||
                !intent.getExtras().containsKey("geofence-isentered")) {

            return null;
        }
        boolean isEntered = intent.getBooleanExtra("geofence-isentered", true);
        String fenceJson = intent.getStringExtra("geofence-id");
        return new Event(isEntered, ParseJSON.parseObject(fenceJson, Geofence.class));
    }

    private List<Geofence> collectLeftFences(int[] activeIds) {
        List<Geofence> leftFences = new ArrayList<>();
        // A null id array means no fence is active any more, so every current fence is treated as
        // left.
        if (activeIds == null) {
            leftFences.addAll(activeFences);
            activeFences.clear();
        } else {
            Iterator<Geofence> it = activeFences.iterator();
            while (it.hasNext()) {
                Geofence fence = it.next();
                if (!containsId(activeIds, fence.getId())) {
                    it.remove();
                    leftFences.add(fence);
                }
            }
        }
        return leftFences;
    }

    private List<Geofence> collectEnteredFences(int[] activeIds) {
        List<Geofence> enteredFences = new ArrayList<>();
        if (activeIds != null) {
            for (int id : activeIds) {
                Geofence fence = geofenceById.get(id);
                // An id missing from the loaded venue is logged and ignored. Ids already active,
                // including duplicates within the same array, add nothing.
                if (fence == null) {
                    Log.w("geofence-app", "Active geofence id not in model: " + id);
                } else if (!activeFences.contains(fence)) {
                    activeFences.add(fence);
                    enteredFences.add(fence);
                }
            }
        }
        return enteredFences;
    }

    private synchronized void notifyEntered(Geofence fence) {
        for (Map.Entry<Lifecycle, GeofenceTransitionListener> entry : listeners) {
            entry.getValue().onGeofenceEntered(fence);
        }
        broadcastTransition(fence, true);
    }

    private synchronized void notifyLeft(Geofence fence) {
        for (Map.Entry<Lifecycle, GeofenceTransitionListener> entry : listeners) {
            entry.getValue().onGeofenceLeft(fence);
        }
        broadcastTransition(fence, false);
    }

    private void broadcastTransition(Geofence fence, boolean isEntered) {
        // No broadcast is sent until setGeofenceIntentListener has supplied a target class. The
        // intent is explicit, addressed to that component.
        if (geofenceIntentClass != null) {
            Intent intent = new Intent(context, geofenceIntentClass);
            intent.putExtra("geofence-isentered", isEntered);
            intent.putExtra("geofence-id", ParseJSON.toJson(fence));
            context.sendBroadcast(intent);
        }
    }

    private static boolean containsId(final int[] ids, final int target) {
        if (ids == null) return false;
        for (int id : ids)
            if (id == target) return true;
        return false;
    }

    /**
     * Drops the listener entries bound to the destroyed owner's lifecycle, then stops observing
     * it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public synchronized void onDestroy(LifecycleOwner lifecycleOwner) {
        Iterator<Map.Entry<Lifecycle, GeofenceTransitionListener>> it = listeners.iterator();
        while (it.hasNext()) {
            Map.Entry<Lifecycle, GeofenceTransitionListener> entry = it.next();
            if (lifecycleOwner.getLifecycle().equals(entry.getKey())) {
                it.remove();
            }
        }
        lifecycleOwner.getLifecycle().removeObserver(this);
    }

    private static String describe(Geofence fence) {
        String name = fence.getName();
        return (name != null ? name : "<no name>") + " (id=" + fence.getId() + ")";
    }

    /**
     * Built only by fromIntent through the private constructor.
     */
    public static class Event {
        private boolean entered = true;
        private Geofence geofence = null;

        private Event(boolean entered, Geofence geofence) {
            this.entered = entered;
            this.geofence = geofence;
        }

        public boolean isEntered() {
            return entered;
        }

        public Geofence getGeofence() {
            return geofence;
        }
    }
}
