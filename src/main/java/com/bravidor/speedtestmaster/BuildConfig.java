package com.bravidor.speedtestmaster;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bravidor.speedtestmaster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "classicCn";
  public static final int VERSION_CODE = 2019071817;
  public static final String VERSION_NAME = "5.8.0";
  // Fields from product flavor: classic
  public static final String FLAVOR_app = "classic";
  // Fields from product flavor: cn
  public static final String FLAVOR_AppStore = "cn";
  public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
}
