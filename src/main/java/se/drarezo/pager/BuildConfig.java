package se.drarezo.pager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "std";
  public static final String APPLICATION_ID = "se.drarezo.pager";
  public static final int VERSION_CODE = 580;
  public static final String VERSION_NAME = "5.0.580";
}
