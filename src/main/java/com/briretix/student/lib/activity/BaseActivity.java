/*
 * Base activity that other screens extend to share session-expiry handling, a foreground reminder
 * receiver, Umeng page statistics and result forwarding. recvToken lives from onCreate to
 * onDestroy and turns token-error, old-version and shutdown broadcasts into messages for
 * handlerToken. For token errors, handlerToken clears the saved password hash and last
 * organisation and then opens TokenErrorActivity or Login. privateRecv is registered only between
 * onResume and onPause, so only the foreground activity shows the eye-protection dialog or the
 * nine o'clock reminder toast.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.view.alertDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    AppLike appLike;
    /**
     * recvToken listens for these actions, and any component may send them, as
     * BlackboardWritingActivity does with ACTION_TOKEN_ERROR_NO_TIP. Every BaseActivity between
     * onCreate and onDestroy reacts.
     */
    public static final String ACTION_TOKEN_ERROR = "token error";//以前的token失效
    public static final String ACTION_TOKEN_ERROR_NO_TIP = "token error no tip";//新的token失效，直接跳转到登录页面
    public static final String ACTION_OLD_INTERFACE = "old_interface";//提示版本太老，请勿登录
    public static final String DESTROY_BASE_ACTIVITY = "destroy_base_activity";
    /**
     * Message codes passed from recvToken to handlerToken; DESTROY_BASE_ACTIVITY has none because
     * the receiver finishes directly.
     */
    public static final int TOKEN_ERROR = 0;
    public static final int OLD_INTERFACE = 1;
    public static final int TOKEN_ERROR_NO_TIP = 2;
    Context mContext;
     /**
      * Holds at most one listener; setListener replaces any earlier one, and null stops
      * forwarding.
      */
     listener mListener;
    public interface listener{
        public void onActivityResultIn(int requestCode, int resultCode, Intent data) ;
    }
    BroadcastReceiver recvToken = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_TOKEN_ERROR.equals(action)) {
                handlerToken.sendEmptyMessage(TOKEN_ERROR);
            } else if (ACTION_OLD_INTERFACE.equals(action)) {
                handlerToken.sendEmptyMessage(OLD_INTERFACE);
            } else if (DESTROY_BASE_ACTIVITY.equals(action)) {
                finish();
            }else if(ACTION_TOKEN_ERROR_NO_TIP.equals(action)){
                handlerToken.sendEmptyMessage(TOKEN_ERROR_NO_TIP);
            }
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, so each
     * action is handled as a separate message after onReceive returns.
     */
    Handler handlerToken = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case TOKEN_ERROR:
                    // Both token-error branches reset the same two values and differ only in the
                    // target screen: TokenErrorActivity here, Login for TOKEN_ERROR_NO_TIP.
                    appLike.setPwdMd5("");
                    appLike.setLastLoginOrgid(-1);//表明没有进行登录过
                    startActivity(new Intent(mContext,TokenErrorActivity.class));
                    finish();
                    break;
                case OLD_INTERFACE:
                    Toast.makeText(BaseActivity.this,R.string.version_old,Toast.LENGTH_LONG).show();
                    break;
                case TOKEN_ERROR_NO_TIP:
                    appLike.setPwdMd5("");
                    appLike.setLastLoginOrgid(-1);//表明没有进行登录过
                    startActivity(new Intent(mContext,Login.class));
                    finish();
                    break;
            }
        }
    };
    BroadcastReceiver privateRecv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLike = AppLike.getAppLike();
        mContext=this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOKEN_ERROR);
        filter.addAction(ACTION_TOKEN_ERROR_NO_TIP);
        filter.addAction(ACTION_OLD_INTERFACE);
        filter.addAction(DESTROY_BASE_ACTIVITY);
        registerReceiver(recvToken, filter);

        // Captured so the anonymous receiver passes the activity, not itself, as the dialog's
        // context.
        final BaseActivity activity = this;
        // Built here but registered in onResume and unregistered in onPause, so it must exist
        // before the first onResume.
        privateRecv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ShowAlertBroadcast".equals(action)) {
                    alertDialog alert = new alertDialog(activity,
                            R.string.dialog_default_title,
                            R.string.alert_content_eye_protect_exit,
                            R.string.cancel);
                    alert.show();
                } else if ("nineClockRemind".equals(action)) {//九点强制锁屏提醒消息的广播，做实际的提醒动作
                    Log.e("时间", "接收到广播");
                    popup();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; privateRecv was already unregistered by
        // onPause.
        unregisterReceiver(recvToken);
        super.onDestroy();

    }

    /**
     * 获取Acticity名字，用户友盟页面统计
     *
     * @return
     */
    public String getName() {
        // getCanonicalName returns null for anonymous and local classes, which is why onResume and
        // onPause skip the Umeng calls on null.
        return this.getClass().getCanonicalName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ShowAlertBroadcast");
        filter.addAction("nineClockRemind");
        // Registering before the null-name check keeps this balanced with onPause, which also
        // unregisters before its own check.
        registerReceiver(privateRecv, filter);
        if (getName() == null)
            return;
        MobclickAgent.onPageStart(getName());
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(privateRecv);
        if (getName() == null)
            return;
        MobclickAgent.onPageEnd(getName());
        MobclickAgent.onPause(mContext);
    }
    public void setListener(listener listener){
        this.mListener=listener;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, so the listener must filter by
        // requestCode itself.
        if (mListener != null)
            mListener.onActivityResultIn(requestCode, resultCode, data);
    }

    private void popup() {
        // A custom-view toast so layout_nineclock appears at the top centre for the short
        // duration.
        Toast toast = new Toast(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_nineclock, null);
        toast.setView(inflate);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
