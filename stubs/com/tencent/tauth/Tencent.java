// Stand-in for the QQ open SDK (not served): sharing hands the share bundle to the QQ app through
// startActivityForResult (request code 10100), and QQ's answer comes back to the activity's onActivityResult.
// QQ is not installed here; the app checks for it before sharing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_API = 10100;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(QQ_PACKAGE)
                .putExtras(params)
                .putExtra("appid", mAppId);
        activity.startActivityForResult(intent, REQUEST_API);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_API) {
            return false;
        }
        Log.d(TAG, "QQ answered " + resultCode);
        return true;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) {
            return false;
        }
        Log.d(TAG, "QQ result " + data.getExtras());
        return true;
    }
}
