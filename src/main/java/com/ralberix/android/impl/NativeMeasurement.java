/*
 * Java handle for one native measurement object: the constructor ties it to a Tracker through
 * initialize, the public setters fill in RSSI, GPS, heading and step inputs, and Tracker.process
 * consumes the filled object. toString returns text built on the native side.
 */
package com.ralberix.android.impl;

/**
 * Java mirror of a native Measurement instance.
 */
public final class NativeMeasurement {

    private long nativeHandle;


    public NativeMeasurement(Tracker tracker) {
        initialize(tracker);
    }


    @Override
    public String toString() {
        return doToString();
    }

    // === return ======================================================================================================

    private native String doToString();

    // === configuration ===============================================================================================

    private native void initialize(Tracker tracker);


    // === input ====================================================================================================

    public native void reset(int seq, long time);

    public native void addRssi(long anchorId, int count, int rssi, int age);

    public native void setPositionFromGps(double x, double y, double sigma);

    public native void setGyroHeading(double ralberixHeading);

    public native void setMagnetoHeading(double ralberixHeading);

    public native void setSteps(int count);
}
