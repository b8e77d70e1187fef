package com.solrotix.pass;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.solrotix.pass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cricket";
  public static final int VERSION_CODE = 79;
  public static final String VERSION_NAME = "1.2.1";
  public static final boolean SETTINGS_MENU_ITEM = true;
  public static final boolean NAVIGATION_DRAWER = false;
}
