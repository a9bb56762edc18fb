// Stand-in for the Agora RTC SDK (native, Android devices only): its thread checks.
package io.agora.rtc.utils;

import android.os.Looper;

public class ThreadUtils {

    public static void checkIsOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }
}
