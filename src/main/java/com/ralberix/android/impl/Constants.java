/*
 * Holds the fixed iBeacon and GATT UUIDs plus helpers that turn a UUID into 16 big-endian bytes
 * and back.
 */
package com.ralberix.android.impl;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class Constants {

    private Constants() {/*no inst*/}

    /**
     * iBeacon UUIDs of the yooBee beacons and wheel tags.
     */
    public static final UUID YOOBEE_BEACON_UUID = UUID.fromString("3f4fadf9-abe6-421b-a83d-beba57938ad8");
    public static final UUID YOOBEE_WHEEL_TAG_UUID = UUID.fromString("3f4fadf9-abe5-421b-a83d-beba57938ad9");

    /**
     * Static fields are initialized in textual order, so these arrays must stay below the UUIDs
     * they serialize; otherwise serializeUUID would get null.
     */
    public static final byte[] YOOBEE_BEACON_UUID_ARRAY = serializeUUID(Constants.YOOBEE_BEACON_UUID);
    public static final byte[] YOOBEE_WHEEL_TAG_UUID_ARRAY = serializeUUID(Constants.YOOBEE_WHEEL_TAG_UUID);

    /**
     * BLE GATT service, characteristic and descriptor UUIDs.
     */
    public static final UUID BLE_YOOBEE_SERVICE_UUID = UUID.fromString("3927bee0-1a63-6e89-4541-28fe000084f3");
    public static final UUID BLE_YOOBEE_CHAR_WHEEL_UUID = UUID.fromString("39270000-1a63-6e89-4541-28fe000084f3");
    public static final UUID BLE_YOOBEE_CHAR_GYRO_UUID = UUID.fromString("39270001-1a63-6e89-4541-28fe000084f3");

    public static final UUID BLE_DESCRIPTOR_CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");     // From BlueTooth SIG

    public static byte[] serializeUUID(final UUID u) {
        // Writes the most significant half first, so the bytes follow the UUID's written order.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(u.getMostSignificantBits());
        bb.putLong(u.getLeastSignificantBits());
        return bb.array();
    }

    public static UUID UUIDfromBytes(byte[] bytes) {
        // Reads only the first 16 bytes, and a shorter array throws BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }
}
