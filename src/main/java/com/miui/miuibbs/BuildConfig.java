package com.miui.miuibbs;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.miui.miuibbs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "default_channel";
  public static final int VERSION_CODE = 282;
  public static final String VERSION_NAME = "2.8.2";
  public static final String CHANNEL = "default channel";
  public static final String XIAOMI_APPID = "YOUR_XIAOMI_APP_ID";
  public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APP_KEY"; 
  public static final String AUTHORITY_API = "api.bbs.example";
  public static final String AUTHORITY_MIUI = "www.vendor.example";
  public static final String SCHEME_BBS = "miuibbs";
  public static final String WX_APP_ID= "YOUR_WX_APP_ID";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
}
