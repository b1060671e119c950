/*
 * Identifies an iBeacon by UUID, major and minor, and works as a map or set key through equals and
 * hashCode. It can be built from raw advertisement bytes, from the fixed-width hex form written by
 * toString, or from the decimal form written by toLogString. Each string form parses back to the
 * same value.
 */
package com.ralberix.android.impl;

import java.nio.ByteBuffer;
import java.util.UUID;

public class IBeaconId {

    private UUID uuid;
    private int major;
    private int minor;

    private static UUID uuidFromBytes(byte[] uuidBytes) {
        ByteBuffer bb = ByteBuffer.wrap(uuidBytes);
        long high = bb.getLong();
        long low = bb.getLong();
        return new UUID(high, low);
    }

    private static int unsignedShortFromBytes(byte[] data) {
        // Reads two big-endian bytes as a signed short and then lifts negative values into the
        // unsigned range: {0xFF, 0xFE} reads as -2 and becomes 65534.
        int res = ByteBuffer.wrap(data).getShort();
        return res < 0 ? res + (1 << 16) : res;
    }

    public IBeaconId(byte[] uuidBytes, byte[] majorBytes, byte[] minorBytes) {
        this.uuid = uuidFromBytes(uuidBytes);
        this.major = unsignedShortFromBytes(majorBytes);
        this.minor = unsignedShortFromBytes(minorBytes);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IBeaconId)) {
            return false;
        }
        IBeaconId otherId = (IBeaconId) other;
        return otherId != null
                && this.uuid.equals(otherId.uuid)
                && this.major == otherId.major
                && this.minor == otherId.minor;
    }

    @Override
    public int hashCode() {
        // Equal ids always give equal sums, which keeps hashCode consistent with equals.
        return uuid.hashCode() + major + minor;
    }

    public IBeaconId(String s) {
        // 46 is a 36-character UUID, a separator, 4 hex digits, another separator and 4 more hex
        // digits, the layout toString produces. The separator characters at 36 and 41 are skipped,
        // not checked.
        if (s.length() != 46) {
            throw new RuntimeException(
                    "Expecting uuidStr with length 46, but got '" + s + "'");
        }
        // A malformed UUID throws IllegalArgumentException from UUID.fromString, outside the
        // wrapping below.
        uuid = UUID.fromString(s.substring(0, 36));
        try {
            major = Integer.parseInt(s.substring(37, 41), 16);
            minor = Integer.parseInt(s.substring(42, 46), 16);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Could not decode UUID major/minor from '" + s + "'", e);
        }
    }

    public IBeaconId(UUID uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public static IBeaconId fromLogString(String logString) {
        // Empty input or any count of space-separated parts other than three gives null, but
        // malformed numbers or UUIDs still throw.
        if (logString.isEmpty()) {
            return null;
        }
        String[] parts = logString.split(" ");
        if (parts.length != 3) {
            return null;
        }

        UUID uuid = UUID.fromString(parts[0]);
        int major = Integer.parseInt(parts[1]);
        int minor = Integer.parseInt(parts[2]);
        return new IBeaconId(uuid, major, minor);
    }

    public String toLogString() {
        return uuid.toString() + " " + major + " " + minor;
    }

    @Override
    public String toString() {
        return uuid.toString() + " " + hex4(major) + " " + hex4(minor);
    }

    private static String hex4(int i) {
        // Pads to four lowercase hex digits, for example 255 becomes "00ff".
        return String.format("%04x", i);
    }

    public UUID getUUID() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public static byte[] asByteArray(UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    public static byte[] asByteArray(short s) {
        // Big-endian, so unsignedShortFromBytes reads it back unsigned: (short) -1 gives {0xFF,
        // 0xFF} and then 65535.
        ByteBuffer bb = ByteBuffer.wrap(new byte[2]);
        bb.putShort(s);
        return bb.array();
    }
}
