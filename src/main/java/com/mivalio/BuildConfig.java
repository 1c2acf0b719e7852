package com.mivalio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quickkangaroo.customer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tookan_deliver";
  public static final int VERSION_CODE = 119;
  public static final String VERSION_NAME = "1.1.9";
  public static final boolean IS_UNIVERSAL = false;
  public static final int ANDROID_DEVICE_TYPE = 16536;
  public static final String BUSINESS_VERTICAL = "Other";
  public static final String S3_BUCKET = "tookan";
}
