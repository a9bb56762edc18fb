package com.briretix.student.lib.tinker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "tinker.sample.android";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final String TINKER_ID = "briretix";
  public static final String PLATFORM = "all";
  public static final String MESSAGE = "I am the base apk";
}
