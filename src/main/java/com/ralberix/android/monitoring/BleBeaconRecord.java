/*
 * Holds one BLE beacon sighting: the device MAC address as bytes, plus the uuid, major and minor
 * fields copied from fixed offsets of the raw scan record. equals and hashCode compare all four
 * arrays by content, so the same beacon seen twice from the same device collapses to one entry in
 * a hash-based set or map. toBeaconId drops the MAC and wraps the other three fields into an
 * IBeaconId.
 */
package com.ralberix.android.monitoring;

import android.bluetooth.BluetoothDevice;

import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.Utils;

import java.io.Serializable;
import java.util.Arrays;

class BleBeaconRecord implements  Serializable {

    byte[] macAddress;
    byte[] uuid;
    byte[] major;
    byte[] minor;

    BleBeaconRecord(BluetoothDevice device, byte[] scanRecord) {
        // The record is rejected before any field is read. The copied ranges are uuid = bytes 9 to
        // 24 (16 bytes), major = 25 to 26 and minor = 27 to 28, and all of them lie inside a
        // 30-byte record.
        if(scanRecord.length < 30) {
            throw new IllegalArgumentException();
        }

        //Just get the mac from the device itself
        this.macAddress = Utils.macStringToByteArray(device.getAddress());

        //Collect out uuid, major and minor from the scan record
        this.uuid = Arrays.copyOfRange(scanRecord, 9, 25);
        this.major = Arrays.copyOfRange(scanRecord, 25, 27);
        this.minor = Arrays.copyOfRange(scanRecord, 27, 29);
    }

    /**
     * The fields are package-private and not final, so they could be reassigned after
     * construction. Null is returned instead of an id built from a missing part.
     */
    IBeaconId toBeaconId() {
        if (uuid == null || major == null || minor == null)
        {
            return null;
        }
        else
        {
            return new IBeaconId(uuid, major, minor);
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if (!(object instanceof BleBeaconRecord)) {
            return false;
        }
        BleBeaconRecord that = (BleBeaconRecord) object;

        return that != null && Arrays.equals(this.macAddress, that.macAddress)
                && Arrays.equals(this.uuid, that.uuid)
                && Arrays.equals(this.major, that.major)
                && Arrays.equals(this.minor, that.minor);
    }

    @Override
    public int hashCode() {
        // A sum of the content hashes stays consistent with equals, because equal arrays always
        // give equal Arrays.hashCode values.
        return Arrays.hashCode(macAddress) + Arrays.hashCode(uuid)
                + Arrays.hashCode(major) + Arrays.hashCode(minor);
    }
}
