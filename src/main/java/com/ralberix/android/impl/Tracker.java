package com.ralberix.android.impl;

import com.ralberix.android.model.Coordinate3D;

import java.util.List;

/**
 * For internal use only. JNI wrapper around the native tracker.
 */
public class Tracker {

    private static final String TAG = "YooBee";

    static {
        // Loaded once at class initialization; if the library is missing, the first use of Tracker
        // throws UnsatisfiedLinkError.
        System.loadLibrary("tracker");
    }

    /**
     * Set and used only by native code.
     */
    private long nativeHandle;


    public Tracker(String configPath) {
        initialize(configPath);
    }


    /**
     * Sets the navigation path for the tracker to listen to.
     */
    public void setNavigationPath(List<Coordinate3D> navigationPath) {
        // Flattened into three parallel arrays of equal length; z is passed as the floor id, as a
        // double. An empty path passes empty arrays.
        double[] x = new double[navigationPath.size()];
        double[] y = new double[navigationPath.size()];
        double[] floorIds = new double[navigationPath.size()];
        for (int i = 0; i < navigationPath.size(); i++) {
            Coordinate3D coordinate3D = navigationPath.get(i);
            x[i] = coordinate3D.getX();
            y[i] = coordinate3D.getY();
            floorIds[i] = coordinate3D.getZ();
        }
        setNavigationPath(x, y, floorIds);
    }


    /**
     * Returns the tracker engine's versions.
     *
     * @return Tracker's engine version
     */
    public static native String getEngineVersion();

    /**
     * Use this method ONLY IF descriptor is not loaded from file, but from String filled from backend.
     */
    public static native void configure(String descriptorJson);


    private native void initialize(String configPath);

    public native void setFloorIdHint(long floorId);

    public native void setMagneticNorth(double margneticNorth);

    private native void setNavigationPath(double[] x, double[] y, double[] z);


    public native void process(NativeMeasurement measurement);


    /**
     * Subclasses override this to receive positions; the base implementation discards them.
     */
    protected void savePosition(long timestamp,
                                boolean dead, long segmentId,
                                double x, double y, double z, double heading,
                                double sigmaX, double sigmaY, double sigmaHeading,
                                double uncertainty, double variation,
                                int state) {
        // no-op by default
    }


    /**
     * Adds an outdoor cell, i.e. an identified set of RSSIs. (only returns true, if directly processed).
     */
    public native boolean addOutdoorCell(float latDeg, float lonDeg, long auxId, String dataString);

    public native boolean addOutdoorCellCached(float loadHintDeg, float lonDeg, long auxId);

    /**
     * Adds a cell, i.e. an identified set of RSSIs. (only returns true, if directly processed).
     */
    public native boolean addCell(String token, long auxId, int systemId, double lastScanSec);

    public native boolean addCellCached(long venueId, long auxId, int systemId, double lastScanSec);

    /**
     * Provides the cell id of a cell, the fingerprints of which are not yet loaded
     */
    public native long cellWanted();

    /**
     * Provides the cell id of a cell that is known to be loadable using {@link #addCellWanted(String)}
     */
    public native boolean addCellCachedWanted(long auxId);

    /**
     * Provides the cell of a cell that is known to be loadable using {@link #addCellWanted(String)}
     */
    public native boolean addCellWanted(String token);


    public native boolean haveOutdoorCell(double latDegrees, double latLonDegrees);

    public native boolean haveCell(long id);

    public native boolean haveCellCached(long id);


    public native boolean canPosition();


    public native void handleTimeLapse(long lapseMillis);

    public native int[] getCurrentGeofences(boolean geofences);


    public native void addRssiModel(long venueId, long cellId, String modelString);


    /**
     * Subclasses override this to receive calibration records; the base implementation discards
     * them.
     */
    protected void saveCalibrationRecord(String recordString) {
        // no-op by default
    }
}
