/*
 * Wraps Android runtime permission checks for three fixed permission sets, each tied to its own
 * request code. request asks only for the permissions that are not yet granted, and it returns
 * true without asking when none are missing. The outcome of a real request arrives later in the
 * activity's onRequestPermissionsResult under that code. So a false return means a dialog was
 * started and the answer is not known yet; it does not mean the permission was refused.
 */
package com.briretix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    // upimeActivity 在 onRequestPermissionsResult 中按此请求码处理拒绝
    private static final int REQUEST_CA = 666;
    private static final int REQUEST_CA2 = 667;
    private static final int REQUEST_RW = 668;

    private static final String[] CA = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String[] CA2 = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] RW = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 相机与录音
    public static void permissionCA(Activity activity) {
        request(activity, CA, REQUEST_CA);
    }

    // 相机、录音与存储 (编辑作业时拍照、选图、录音)
    public static void permissionCA2(Activity activity) {
        request(activity, CA2, REQUEST_CA2);
    }

    // 是否已有读写存储的权限 (不发起请求)
    public static boolean permissionRW(Activity activity) {
        return missing(activity, RW).isEmpty();
    }

    // 已有读写存储权限时返回 true, 否则发起请求并返回 false
    public static boolean checkAndRequestExternalStorage(Activity activity) {
        return request(activity, RW, REQUEST_RW);
    }

    private static boolean request(Activity activity, String[] permissions, int requestCode) {
        List<String> need = missing(activity, permissions);
        if (need.isEmpty()) {
            return true;
        }
        // Only the missing subset is passed. For example, with CAMERA already granted, the CA set
        // asks for RECORD_AUDIO alone, so the permissions and grant results arrays in the callback
        // hold just that one.
        ActivityCompat.requestPermissions(activity, need.toArray(new String[0]), requestCode);
        return false;
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> need = new ArrayList<String>();
        for (String p : permissions) {
            // Any state other than PERMISSION_GRANTED counts as missing. The input order is kept
            // in the returned list.
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        return need;
    }
}
