/*
 * Holds the app's process-wide settings in static fields with plain getters and setters. Nothing
 * is loaded here: each value stays null until its setter runs, and any later call overwrites it
 * for every reader. getNPlayUrl is the only derived value and is built from thrift_server.
 */
package com.briretix.util;

/**
 * 应用的服务器地址与版本等设置
 */
public class BriretixProp {

    private static String app_ver;
    private static String thrift_server;
    private static String oem_server;
    private static String file_server;
    private static String ss_path;
    private static String ossPath;
    private static String oem;
    private static String server_env;
    private static Class<?> launchClass;

    public static String getApp_ver() {
        return app_ver;
    }

    public static void setApp_ver(String app_ver) {
        BriretixProp.app_ver = app_ver;
    }

    public static String getThrift_server() {
        return thrift_server;
    }

    public static void setThrift_server(String thrift_server) {
        BriretixProp.thrift_server = thrift_server;
    }

    public static String getOem_server() {
        return oem_server;
    }

    public static void setOem_server(String oem_server) {
        BriretixProp.oem_server = oem_server;
    }

    public static String getFile_server() {
        return file_server;
    }

    public static void setFile_server(String file_server) {
        BriretixProp.file_server = file_server;
    }

    public static String getSs_path() {
        return ss_path;
    }

    public static void setSs_path(String ss_path) {
        BriretixProp.ss_path = ss_path;
    }

    public static String getOssPath() {
        return ossPath;
    }

    public static void setOssPath(String ossPath) {
        BriretixProp.ossPath = ossPath;
    }

    public static String getOem() {
        return oem;
    }

    public static void setOem(String oem) {
        BriretixProp.oem = oem;
    }

    public static String getServer_env() {
        return server_env;
    }

    public static void setServer_env(String server_env) {
        BriretixProp.server_env = server_env;
    }

    public static Class<?> getLaunchClass() {
        return launchClass;
    }

    public static void setLaunchClass(Class<?> launchClass) {
        BriretixProp.launchClass = launchClass;
    }

    // 播放器页面, 与其他 web 应用同在 static/yxt/ 下
    public static String getNPlayUrl() {
        // Plain concatenation with no separator, so thrift_server must already end with a slash.
        // The result is recomputed on each call and follows later changes to thrift_server.
        return thrift_server + "static/yxt/";
    }
}
