/*
 * Holds one sampling round of beacon observations and optional tag sensor readings, and packs it
 * into a length-prefixed binary packet. serialize first asks computeSize for the exact byte count
 * and allocates a buffer of that size. It then writes the fields in the same order and with the
 * same null checks, so the two methods must change together or the buffer overflows or is left
 * short. Each optional field is written as a one-byte tag code followed by its value, after a
 * count of the fields present. Compact format drops the single magneto and gyro headings and the
 * steps, and adds a three-byte gyro heading set and a rotation count.
 */
package com.ralberix.android;

import com.ralberix.android.impl.IBeaconId;
import com.ralberix.android.impl.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class Measurement {
  /**
   * One-byte codes written before each optional value in the packet; the codes, not the
   * declaration order, define the wire format.
   */
  private static enum FieldTag {
    Rssi((byte) 0),
    Battery((byte) 1),
    Temperature((byte) 2),
    Steps((byte) 3),
    MagnetoHeading((byte) 4),
    GyroHeading((byte) 10),
    Button((byte) 6),
    Rotations((byte) 11),
    GyroHeadings((byte) 12),
    GpsLatLong((byte) 13);

    private byte code;

    FieldTag(int code) {
      this.code = (byte) code;
    }
  }

  public static class BeaconMeasurement {
    // beacon identifier
    public byte[] anchorMac;
    public byte[] anchorUuid;
    public byte[] anchorMajor;
    public byte[] anchorMinor;

    public Long floorId;
    public Integer deploymentId;

    // measurement
    public Byte rssi;
    public Byte battery;
    public Byte temperature;
    public int count;

    public IBeaconId getIBeaconId() {
      if (anchorUuid != null && anchorMajor != null && anchorMinor != null) {
        return new IBeaconId(anchorUuid, anchorMajor, anchorMinor);
      } else {
        return null;
      }
    }
  }

  public static class TagMeasurement {
    public byte[] mobileId = Utils.macStringToByteArray("00:00:00:00:00:00");
    public Byte steps;
    public Byte magnetoHeading;
    public Byte temperature;
    public Byte battery;
    public Byte gyroHeading;
    public byte[] gyroHeadings;
    public Byte rotationCount;
    public Byte button;
    public Double gpsLatitude;
    public Double gpsLongitude;
    public Float gpsAccuracy;
    public Float gpsSpeed;
  }

  // serial number (0..255)
  public Byte sequenceNumber;

  public int bleBeaconCount = 0;
  public int bleWheelCount = 0;
  public int bleGyroCount = 0;
  public int bleOtherCount = 0;

  // measurements for the various beacons
  public List<BeaconMeasurement> beaconMeasurements = new ArrayList();

  // measurements of the tag
  public TagMeasurement tagMeasurement;

  /**
   * Counts bytes in the same layout that serialize writes. Example: one beacon with only rssi and
   * no tag measurement gives 4 + 27 + 2 + 1 + 1 = 35 bytes.
   */
  private short computeSize(boolean useCompactFormat) {
    // length (short), seqno (byte) + num beacons (byte)
    short size = 4;
    // add beacon content
    for (BeaconMeasurement beacon : beaconMeasurements) {
      // serialize writes the four identifier arrays unchecked, so their lengths must be exactly
      // these for the buffer to fit.
      size += 27; // mac (6), uuid (16), major (2), minor (2), flag (1)
      size += (flagOf(beacon.rssi) * 2); // add tag only if field exists
      size += (flagOf(beacon.battery) * 2); // see above
      size += (flagOf(beacon.temperature) * 2); // see above
    }

    // flag for tag measurement
    size += 1;

    // add if exists
    if (tagMeasurement != null) {
      size += 9; // mobile id (6), 2 flags, field count (1)
      size += (flagOf(tagMeasurement.battery) * 2);
      size += (useCompactFormat ? 0 : (flagOf(tagMeasurement.magnetoHeading) * 2));
      size += (useCompactFormat ? 0 : (flagOf(tagMeasurement.gyroHeading) * 2));
      size += (useCompactFormat ? 0 : (flagOf(tagMeasurement.steps) * 2));
      // Compact only: the tag byte plus three gyroHeadings bytes, so that array must hold at least
      // three entries.
      size += (useCompactFormat ? (flagOf(tagMeasurement.gyroHeadings) * 4) : 0);
      size += (useCompactFormat ? (flagOf(tagMeasurement.rotationCount) * 2) : 0);
      size += (flagOf(tagMeasurement.temperature) * 2);
      size += (flagOf(tagMeasurement.button) * 2);
      // Tag byte plus latitude, longitude and accuracy as three 8-byte doubles. Presence depends
      // on latitude alone, so longitude must be set whenever latitude is.
      size += (flagOf(tagMeasurement.gpsLatitude) * 25);
    }

    // end mark
    size += 1;
    return size;
  }

  /**
   * Returns a buffer ready to read from position zero. sequenceNumber must be non-null because it
   * is unboxed when written.
   */
  ByteBuffer serialize(boolean useCompactFormat) {
    short size = computeSize(useCompactFormat);
    // Sized exactly. The length prefix written next excludes its own two bytes, so the 35-byte
    // example above carries 33.
    ByteBuffer payload = ByteBuffer.allocate(size);

    // size of payload
    payload.putShort((short) (size - 2));

    // packet content
    payload.put(sequenceNumber);
    payload.put((byte) beaconMeasurements.size());
    for (BeaconMeasurement m : beaconMeasurements) {
      payload.put(m.anchorMac).put(m.anchorUuid).put(m.anchorMajor).put(m.anchorMinor);
      // Count of present fields for this beacon, followed by tag/value pairs in rssi, battery,
      // temperature order.
      payload.put((byte) (flagOf(m.rssi) + flagOf(m.battery) + flagOf(m.temperature)));
      if (m.rssi != null) {
        payload.put(FieldTag.Rssi.code).put(m.rssi);
      }
      if (m.battery != null) {
        payload.put(FieldTag.Battery.code).put(m.battery);
      }
      if (m.temperature != null) {
        payload.put(FieldTag.Temperature.code).put(m.temperature);
      }
    }

    byte tag_flag = flagOf(tagMeasurement);
    payload.put(tag_flag);

    if (tagMeasurement != null) {
      payload.put(tagMeasurement.mobileId);
      payload.put(flagOf(null)); // start flag, always zero
      payload.put(flagOf(null)); // active flag, always zero
      // This count must agree with the blocks below, which test the same compact-format
      // conditions.
      payload.put((byte)(
        flagOf(tagMeasurement.battery)
          + (useCompactFormat ? 0 : flagOf(tagMeasurement.magnetoHeading))
          + (useCompactFormat ? 0 : flagOf(tagMeasurement.gyroHeading))
          + (useCompactFormat ? 0 : flagOf(tagMeasurement.steps))
          + (useCompactFormat ? flagOf(tagMeasurement.gyroHeadings) : 0)
          + (useCompactFormat ? flagOf(tagMeasurement.rotationCount) : 0)
          + flagOf(tagMeasurement.temperature)
          + flagOf(tagMeasurement.button)
          + flagOf(tagMeasurement.gpsLatitude)));

      if (tagMeasurement.battery != null) {
        payload.put(FieldTag.Battery.code).put(tagMeasurement.battery);
      }
      if (!useCompactFormat && tagMeasurement.magnetoHeading != null) {
        payload.put(FieldTag.MagnetoHeading.code).put(tagMeasurement.magnetoHeading);
      }
      if (!useCompactFormat && tagMeasurement.gyroHeading != null) {
        payload.put(FieldTag.GyroHeading.code).put(tagMeasurement.gyroHeading);
      }
      if (useCompactFormat && tagMeasurement.gyroHeadings != null) {
        payload.put(FieldTag.GyroHeadings.code)
          .put(tagMeasurement.gyroHeadings[0])
          .put(tagMeasurement.gyroHeadings[1])
          .put(tagMeasurement.gyroHeadings[2]);
      }
      if (!useCompactFormat && tagMeasurement.steps != null) {
        payload.put(FieldTag.Steps.code).put(tagMeasurement.steps);
      }
      if (useCompactFormat && tagMeasurement.rotationCount != null) {
        payload.put(FieldTag.Rotations.code).put(tagMeasurement.rotationCount);
      }
      if (tagMeasurement.temperature != null) {
        payload.put(FieldTag.Temperature.code).put(tagMeasurement.temperature);
      }
      if (tagMeasurement.button != null) {
        payload.put(FieldTag.Button.code).put(tagMeasurement.button);
      }
      if (tagMeasurement.gpsLatitude != null) {
        // Accuracy is widened from float to double, and written as 0 when absent.
        payload.put(FieldTag.GpsLatLong.code)
          .putDouble(tagMeasurement.gpsLatitude)
          .putDouble(tagMeasurement.gpsLongitude)
          .putDouble(tagMeasurement.gpsAccuracy == null ? 0 : tagMeasurement.gpsAccuracy);
      }
    }

    // end designator
    payload.put((byte) 0x0);

    ((Buffer) payload).flip();
    // flip set the limit to the bytes written and moved the position to zero, so readers see the
    // whole packet.
    return payload;
  }

  /**
   * Maps null to 0 and anything else to 1. It is used both to count present fields and, multiplied
   * by a field's byte size, to grow computeSize.
   */
  private static byte flagOf(Object value) {
    return (byte) (value == null ? 0 : 1);
  }
}
