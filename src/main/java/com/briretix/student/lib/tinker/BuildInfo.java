/*
 * Exposes BuildConfig's debug flag, version, message, tinker id and platform as mutable static
 * fields, copied once when the class initializes.
 */
package com.briretix.student.lib.tinker;

/**
 * 当前构建信息，取自BuildConfig
 */
public class BuildInfo {

    public static boolean DEBUG = BuildConfig.DEBUG;

    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static String  MESSAGE  = BuildConfig.MESSAGE;
    public static String  TINKER_ID  = BuildConfig.TINKER_ID;
    public static String  PLATFORM  = BuildConfig.PLATFORM;
}
