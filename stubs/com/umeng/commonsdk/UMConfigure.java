// Stand-in for Umeng common (its classes fail verification on a desktop JVM): starting Umeng is only logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + context.getPackageName() + " appkey " + appkey + " channel " + channel);
    }
}
