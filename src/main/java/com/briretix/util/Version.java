/*
 * Reads the app's own version name and label from the package manager and compares dotted version
 * strings numerically. It also detects, and opens the uninstall screen for, an older app whose
 * package name comes from the old_package string resource.
 */
package com.briretix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Version {

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 比较 "4.66.012" 形式的版本号, a 较新时大于 0, 相同为 0, 较旧时小于 0
     */
    public static int versionCompare(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // The loop runs to the longer length and treats missing parts as 0, so 4.66 equals 4.66.0.
        // Parts compare as integers: 4.66.012 against 4.66.9 compares 12 with 9 and returns 1.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? toInt(pa[i]) : 0;
            int vb = i < pb.length ? toInt(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // A part that is not an integer after trimming, such as an empty string or 1b, counts
            // as 0 instead of throwing.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 旧版应用的包名在资源 old_package 中配置 (由 check_old 决定是否检查)
    public static boolean isOldAppInstalled(Context context) {
        try {
            // Only whether the lookup succeeds matters. NameNotFoundException is the signal that
            // the app is not installed.
            context.getPackageManager().getPackageInfo(context.getString(R.string.old_package), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 打开系统卸载旧版应用的界面
    public static void removePackage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.getString(R.string.old_package)));
        activity.startActivity(intent);
    }
}
