package site.renvitor.trainticketmarket;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "site.renvitor.trainticketmarket";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "0.8.67";
  public static final String API_BASE = "https://api.example/ttm";
}
