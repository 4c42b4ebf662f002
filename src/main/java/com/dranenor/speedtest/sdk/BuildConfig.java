package com.dranenor.speedtest.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.dranenor.speedtest.sdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "51c88283*";
  public static final String SDK_VERSION = "3.3.1.10";
}
