package se.drarezo.utils;

import java.util.regex.Pattern;

public class InetAddressUtils {
  private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

  /**
   * True for a dotted quad such as "10.0.0.1" (each part 0-255); false for IPv6 and anything else.
   */
  public static boolean isIPv4Address(String input) {
    return IPV4.matcher(input).matches();
  }
}
