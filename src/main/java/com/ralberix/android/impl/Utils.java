/*
 * Static helpers for byte and MAC-address conversion, hex formatting, three-component vector math,
 * reading a stream into text, elapsed seconds and recursive file deletion.
 */
package com.ralberix.android.impl;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

public final class Utils {

  private Utils() { }

  public static int byteArrayToInt32(byte[] value) {
    // Little-endian: value[0] is the lowest byte, so {1, 0, 0, 0} gives 1, and a set top bit in
    // value[3] makes the result negative. Needs at least four bytes.
    return toUnsignedInt(value[3]) << 24
         | toUnsignedInt(value[2]) << 16
         | toUnsignedInt(value[1]) << 8
         | toUnsignedInt(value[0]);
  }

  public static List<Byte> byteArrayToList(byte[] bytes) {
    List<Byte> list = new ArrayList<Byte>(bytes.length);
    for (int i = 0; i < bytes.length; i++) {
      list.add(bytes[i]);
    }
    return list;
  }

  public static String byteArrayToMacString(byte[] bytes) {
    // Null or any length but six gives an empty string; %02X prints negative bytes as their
    // unsigned value.
    if (bytes == null || bytes.length != 6) {
      return "";
    }
    return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
        bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
  }

  public static byte[] macStringToByteArray(String input) {
    if (input.isEmpty()) {
      return null;
    }
    byte[] bytes = new byte[6];
    // Reads two hex digits every three characters, so it needs input like AA:BB:CC:DD:EE:FF, 17
    // characters long; the separator itself is never checked. Values above 7F wrap into negative
    // bytes.
    for (int i = 0, j = 0; i < bytes.length; i++, j += 3) {
      bytes[i] = (byte) Integer.parseInt(input.substring(j, j + 2), 16);
    }
    return bytes;
  }

  public static List<Byte> macStringToByteList(String input) {
    List<Byte> list = new ArrayList<Byte>(6);
    // Same parsing as macStringToByteArray, but with no empty-input check.
    for (int i = 0, j = 0; i < 6; i++, j += 3) {
      list.add((byte) Integer.parseInt(input.substring(j, j + 2), 16));
    }
    return list;
  }

  /**
   * Formats a byte array as a lowercase hexadecimal string, two digits per
   * byte.
   *
   * @param bytes
   *          , the byte array to print
   * @return Formatted hexadecimal string without spaces.
   */
  public static String byteArrayToHex(byte[] bytes) {
    StringBuilder formattedHex = new StringBuilder();

    for (int i = 0; i < bytes.length; i++) {
      String hex = Integer.toString(toUnsignedInt(bytes[i]), 16);
      // Pads single digits, so 0x0A becomes 0a.
      if (hex.length() == 1) {
        formattedHex.append("0");
      }
      formattedHex.append(hex);
    }

    return formattedHex.toString();
  }

  public static float[] cross(float[] a, float[] b) {
    return new float[] {
        a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]
    };
  }

  public static float[] normalize(float[] v) {
    float norm = norm(v);
    // A zero vector gives NaN in every component.
    return new float[] { v[0] / norm, v[1] / norm, v[2] / norm };
  }

  public static float norm(float[] v) {
    return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
  }

  public static String resourceToString(InputStream is) {
    Scanner s = null;
    try {
      s = new Scanner(is, "UTF-8");
      // An empty stream gives an empty string; closing the scanner in finally also closes the
      // stream.
      s.useDelimiter("\\Z");
      String text = new String();
      while (s.hasNext()) {
        text = text + s.next();
      }
      return text;
    } finally {
      if (s != null) {
        s.close();
      }
    }
  }

  /**
   * Get number of seconds since date
   */
  public static float getSecondsSince(Date date) {
    // Long division before the float conversion drops the fraction: 2500 ms gives 2.0.
    return (new Date().getTime() - date.getTime()) / 1000;
  }

  public static void delete(File f) {
      if (f.isDirectory()) {
          File[] files = f.listFiles();
          if (files != null) {
              // Children go first, since a directory must be empty to be deleted; delete results
              // are ignored.
              for (File c : files) delete(c);
          }
      }
      f.delete();
  }

  public static int toUnsignedInt(byte b) {
    return b & 0xFF;
  }
}
