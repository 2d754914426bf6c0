package com.valnotor.android.jiushizhuunity;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnotor.android.ezw";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "2.4.0";
}
