/*
 * A per-class logger whose tag is the class's simple name, writing through android.util.Log. debug
 * output depends on one static switch shared by all instances. error always logs and prefixes the
 * user, device and version text last passed to setDEBUG.
 */
package org.apache.log4j;

import android.util.Log;

import okhttp3.OkHttpClient;

/**
 * 应用自己的日志类 (不是 log4j), 经 android.util.Log 输出
 */
public class Logger {

    private static boolean DEBUG = true;
    // 出错日志带上的用户、机型与版本
    private static String info = "";

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public static void setDEBUG(boolean debug, String userLoginName, String deviceModel, String appVersion, OkHttpClient client) {
        DEBUG = debug;
        info = "[" + userLoginName + " " + deviceModel + " " + appVersion + "] ";
    }

    public void debug(Object message) {
        if (DEBUG) {
            Log.d(tag, text(message));
        }
    }

    public void error(Object message) {
        Log.e(tag, info + text(message));
    }

    private static String text(Object message) {
        if (message instanceof Throwable) {
            // Throwables are logged with their full stack trace, and null becomes the text "null".
            return Log.getStackTraceString((Throwable) message);
        }
        return String.valueOf(message);
    }
}
