package com.elnenor.camera21;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elnenor.camera21";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao_r19";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
