/*
 * Holds one-character strings whose code points lie in Unicode's Private Use Area (U+E000 to
 * U+F8FF). That range has no standard glyphs, so each constant renders as intended only when drawn
 * in a typeface that defines those code points. The constant names are the only description of
 * each glyph given here.
 */
package se.drarezo.pager;

public final class LasFontIcons {

  public static final String AlarmClock = "\uE191";
  public static final String WarningTriangle = "\uE002";
  public static final String WarningCircle = "\uE000";
  public static final String PhoneIcon = "\uE0B1";
  public static final String CrossedSpeaker = "\uE04F";
  public static final String UpgradeIcon = "\uE0DF";
  public static final String JigsawIcon = "\uE87B";
  public static final String GlobeIcon = "\uE80B";
  public static final String IdentityIcon = "\uE3B1";
  public static final String CogIcon = "\uE8B8";
  public static final String CheckIcon = "\uEA10";
  public static final String CrossIcon = "\uEA0F";
  public static final String MenuIcon = "\uE5D2";
  public static final String PadlockIcon = "\uE897";
  public static final String CheckmarkIcon = "\uE876";
  public static final String PersonIcon = "\uE7FD";
  public static final String UserIcon = "\uE853";
  public static final String InfoCircle = "\uE88E";
  public static final String ResetIcon = "\uE5D5";
  public static final String ClipboardWithText = "\uE85D";
}
