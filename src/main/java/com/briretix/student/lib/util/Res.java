/*
 * Display-unit conversions, screen size, image address completion and text coloring for the UI.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.briretix.util.BriretixProp;

public class Res {

    /**
     * DIP单位转像素
     */
    public static int dp2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5,
        // giving 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 像素转DIP单位
     */
    public static int px2dp(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获得屏幕宽高
     */
    public static int[] getScreenWH(Activity activity) {
        int[] WH = new int[2];
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Index 0 is the width and index 1 the height, both in pixels.
        WH[0] = dm.widthPixels;
        WH[1] = dm.heightPixels;
        return WH;
    }

    /**
     * 头像地址：相对路径补全为存储地址
     */
    public static String getRealImgUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path;
        }
        // Relative paths get the prefix from BriretixProp.getOssPath prepended directly, with no
        // separator added.
        return BriretixProp.getOssPath() + path;
    }

    /**
     * 微课封面地址：相对路径按 nmini 存储路径加载
     */
    public static String getCoverImag(String cover) {
        if (TextUtils.isEmpty(cover) || cover.startsWith("http")) {
            return cover;
        }
        return LocationPathDownloader.getUrl(CoverUtil.NMINI_LOCATIONPATH, cover);
    }

    /**
     * 文字中 start 起 len 个字符着色
     */
    public static CharSequence setTextColor(String text, int start, int len, int color) {
        SpannableString span = new SpannableString(text);
        // The end is exclusive at start + len, so start 2 and len 3 color characters 2 to 4;
        // out-of-range values make setSpan throw.
        span.setSpan(new ForegroundColorSpan(color), start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
