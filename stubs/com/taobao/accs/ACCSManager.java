// Stand-in for Taobao ACCS, the push channel inside the Umeng push SDK (Android-only natives): the application
// context it is bound to, set when the app takes its PushAgent.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    public static Context mContext;
}
