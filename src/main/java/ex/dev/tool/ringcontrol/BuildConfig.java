package ex.dev.tool.ringcontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ex.dev.tool.ringcontrol";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "platform";
  public static final int VERSION_CODE = 21100;
  public static final String VERSION_NAME = "2.11.0";
  // Fields from product flavor: platform
  public static final boolean IS_HANDHELD = false;
  public static final boolean IS_LITE = false;
}
