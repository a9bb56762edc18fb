// Stand-in for the Umeng push SDK (Android-only natives): the handler a push message is given to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage msg);
}
