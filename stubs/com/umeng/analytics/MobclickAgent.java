// Stand-in for Umeng analytics (its classes fail verification on a desktop JVM): page, session and event
// records, written to the log instead of being sent to Umeng.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        MANUAL
    }

    private static PageMode sPageMode;
    private static final Map<String, Long> sPageStarts = new HashMap<>();
    private static long sResumeTime;

    /**
     * The mode is only stored and nothing here reads it, while Umeng uses it to decide whether
     * pages are tracked automatically.
     */
    public static void setPageCollectionMode(PageMode mode) {
        sPageMode = mode;
    }

    public static synchronized void onPageStart(String page) {
        sPageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String page) {
        Long start = sPageStarts.remove(page);
        if (start != null) {
            Log.d(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static synchronized void onResume(Context context) {
        sResumeTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void onPause(Context context) {
        Log.d(TAG, "session " + (SystemClock.elapsedRealtime() - sResumeTime) + " ms");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.d(TAG, "event " + eventId + " " + map + " value " + du);
    }
}
