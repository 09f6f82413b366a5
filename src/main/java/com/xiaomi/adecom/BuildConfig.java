package com.xiaomi.adecom;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.xiaomi.adecom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "miuibbs";
  public static final int VERSION_CODE = 2016032200;
  public static final String VERSION_NAME = "2016.3.22";
  public static final double CLIENT_VERSION = 1.2D;
  public static final String SDK_TYPE = "miuibbs";
}
