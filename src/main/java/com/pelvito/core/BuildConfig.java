package com.pelvito.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.cityapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cityapp";
  public static final int VERSION_CODE = 20190903;
  public static final String VERSION_NAME = "2.2";
}
