// Stand-in for the Umeng push SDK (Android-only natives): answer to PushAgent.enable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
