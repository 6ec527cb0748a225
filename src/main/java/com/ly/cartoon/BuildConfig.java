package com.ly.cartoon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ia6f1.gp8.c8qj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
