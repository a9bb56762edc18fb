// Stand-in for the Umeng push SDK (Android-only natives): one agent per app. Registering gives a device token
// made from the package name and a random UUID kept by the agent; a push is delivered with deliverMessage to the
// message handler the app set. Callbacks run on the main Looper.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.accs.ACCSManager;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent sAgent;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mUuid = UUID.randomUUID().toString();
    private boolean mEnabled;
    private String mRegistrationId;
    private UHandler mMessageHandler;

    private PushAgent(Context context) {
        mContext = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sAgent == null) {
            sAgent = new PushAgent(context.getApplicationContext());
            ACCSManager.mContext = sAgent.mContext;
        }
        return sAgent;
    }

    public void enable(final IUmengCallback callback) {
        mEnabled = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void register(final IUmengRegisterCallback callback) {
        mRegistrationId = (mContext.getPackageName() + "-" + mUuid).replace('.', '-');
        final String token = mRegistrationId;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setMessageHandler(UHandler handler) {
        mMessageHandler = handler;
    }

    public void deliverMessage(final UMessage msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEnabled && mMessageHandler != null) {
                    mMessageHandler.handleMessage(mContext, msg);
                }
            }
        });
    }
}
