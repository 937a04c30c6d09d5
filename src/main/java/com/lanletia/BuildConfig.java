package com.lanletia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanletia.sourceology";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sourceology";
  public static final int VERSION_CODE = 324;
  public static final String VERSION_NAME = "4.1.23";
  public static final String COMPANY_ID = "sourceology";
  public static final String DOMAIN = "https://backend.example/";
}
