/*
 * Hosts a local HTML course page in a WebViewWrapper and passes native events into it.
 * onCreateView sets up picture handling, a WeakHandler, keyboard height, a broadcast receiver and
 * permissions, then builds the web view. The receiver either runs page JavaScript directly or
 * posts messages to the handler. Lifecycle hooks tell the page about foreground and background
 * changes and keep the fragment registered as StudyCenterActivity's listener only while it is
 * resumed and not hidden. The receiver registered during onCreateView is unregistered in
 * onDestroyView, so the two must stay paired.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂
 */
public class LessFragmentNew extends SinglePageFragment implements StudyCenterActivity.MyListener{
    RelativeLayout view;
    BroadcastReceiver recv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.less_fragment_new_layout, container, false);

        // Must be set before initReceiver, which registers the receiver on this context.
        mContext = getActivity();

        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(Configuration.ORIENTATION_PORTRAIT);

        // The handler must exist before the receiver is registered, because onReceive posts
        // messages to it.
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        requestPermissions();
        initWebView(view);
        return view;
    }

    public void initWebView(View view){
        String accountType = appLike.isTeacher() ? "t" : "s";
        // The query carries the encoded token, the user id, userType "t" for teachers and "s"
        // otherwise, the server as dhost, the server plus "static/yxt/" as rhost, and the app
        // version.
        final String url =
                 "file:///android_asset/new_zy.html?appType=mycourse&token=" + appLike.getEncodeToken() + "&userid=" + appLike.getBriretixUserId() +
                "&userType=" + accountType + "&dhost=" +BriretixProp.getThrift_server() + "&rhost=" +BriretixProp.getThrift_server()
                        +"static/yxt/"+"&androidVersion="+BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener(){
            @Override
            public void onCompleted() {
                super.onCompleted();
                ViewGroup viewGroup = (RelativeLayout)view.findViewById(R.id.less_layout_new);
                // The web view is attached only after the wrapper reports completion. loadUrl runs
                // after JavaScript is enabled and the properties are set.
                viewGroup.addView(webView.getWebView(),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // The same fragment is exposed under two JavaScript names, so the page can reach
                // it through either.
                webView.addJavascriptInterface(LessFragmentNew.this,"upimeNative_");
                webView.addJavascriptInterface(LessFragmentNew.this, "p403");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();

            }
        });
        webView.init(getActivity());

    }

    @Override
    public void onResume() {
        // webView is assigned synchronously in initWebView, so it is non-null here. On the first
        // resume the page may still be loading.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        StudyCenterActivity.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        StudyCenterActivity.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing the fragment moves the activity's listener to match, just as pause and
        // resume do.
        StudyCenterActivity.myListener = hidden ? null : this;
    }


    @Override
    public boolean onBackPressed() {
        if(webView != null){
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        // The page is told about every back press. The result is the negation of the inherited
        // inmain flag.
        return !inmain;
    }

    public void initReceiver(){
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               String action = intent.getAction();
                // "action show news ZY" triggers the page's updateZY directly, while the other
                // actions go through parseUpimeData or the handler.
                if("action show news ZY".equals(action)){
                    webView.evaluateJavascript("window.updateZY();",null);
                }else if ("punch_clock_upime".equals(action)){
                    String data = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(data);
                }else if ("punch_clock_request_success".equals(action) || "punch_clock_request_fail".equals(action)){
                    // 获取原生打卡接口成功, 或者失败，需要更新js
                    Message message = new Message();
                    // Success and failure are posted the same way: both carry the raw
                    // "punch_clock_request" string.
                    message.what = FINISH_EDITOR;
                    message.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(message);
                }else if ("share_picture_success".equals(action)){
                    // 打卡分享成功，需要回调 h5的分享接口
                    Message message = new Message();
                    // Carries no payload; the what code alone selects the share callback.
                    message.what = SHARE_SUCCESS;
                    handler.sendMessage(message);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");

        // From API 33 the receiver is registered as not exported, so outside apps cannot reach it.
        // Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(recv,filter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to PictureProcess whatever its request code.
        mPictureProcess.onProcessResult(requestCode,resultCode,data);
    }

    public void parseUpimeData(String json){
        try {
            JSONObject p = new JSONObject(json);
            // A missing code reads as -1 and, like any nonzero code, shows the network-error
            // toast. Only code 0 posts the "obj" object as a string. Malformed JSON is only
            // logged.
            int code = p.optInt("code", -1);
            if (code == 0) {
                JSONObject data = p.optJSONObject("obj");
                Message msg = new Message();
                msg.what = PUNCH_CLOCK;
                msg.obj = data.toString();
                handler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initReceiver made during onCreateView.
        mContext.unregisterReceiver(recv);
    }
}
