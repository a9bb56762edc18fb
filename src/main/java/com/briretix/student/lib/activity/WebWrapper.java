/*
 * Points a caller-built intent at the player or recorder activity and starts it. setClass replaces
 * any component already set, and it changes the caller's intent object in place.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 打开播放器和录制器, intent 里的参数原样传给 p403player_n / p403recorder_n
 */
public class WebWrapper {

    public static void startP403Player(Context context, Intent intent) {
        intent.setClass(context, p403player_n.class);
        context.startActivity(intent);
    }

    public static void startP403Record(Context context, Intent intent) {
        intent.setClass(context, p403recorder_n.class);
        context.startActivity(intent);
    }

    public static void startP403RecordForResult(Context context, Intent intent, int requestCode) {
        // context must be an Activity or the cast below throws ClassCastException; the result
        // comes back to that activity's onActivityResult with requestCode.
        intent.setClass(context, p403recorder_n.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
