/*
 * Reports the default display's height in pixels, read from the metrics the window manager gives
 * for it.
 */
package com.briretix.student.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class FontUtil {
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
