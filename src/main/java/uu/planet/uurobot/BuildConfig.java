package uu.planet.uurobot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uu.planet.uurobot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.1.0";
  public static final String UUBuildTypes = "release";
  public static final boolean LOG_DEBUG = false;
  public static final boolean IS_LOCAL = false;
}
