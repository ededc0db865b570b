package uk.co.peldevik.chopshop;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.peldevik.chopshop";
  public static final String BUILD_TYPE = "release";
  public static final boolean REPORT_EXCEPTIONS = true;
  public static final int API_LEVEL = 4;
  public static final int BUILD = 1629131162;
  public static final int VERSION_CODE = 137;
  public static final String VERSION_NAME = "3.0.5";
}
