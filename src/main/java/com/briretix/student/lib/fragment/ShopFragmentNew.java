/*
 * Hosts the market page, the bundled asset new_zy.html, inside a WebViewWrapper. It passes the
 * token, user id, user type, server hosts and app version in the query string. When the wrapper
 * reports that it is ready, the WebView is added to the layout, configured and loaded. The
 * fragment itself is then exposed to page scripts under two names, so jumpTo can ask the app to
 * switch to the user screen through a broadcast. Lifecycle callbacks tell the page when it moves
 * to the foreground or background, and they keep Main.myListener pointing at this fragment only
 * while it is visible. A broadcast receiver turns punch-clock and share events into messages for
 * the handler inherited from the superclass. The receiver is registered in onCreateView and
 * removed in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragmentNew extends SinglePageFragment implements Main.MyListener {
    /**
     * Action broadcast by jumpTo when the page asks the app to show the user screen.
     */
    public static final String NAVIGATE_USER = "navigate_to_user_fragment";
    RelativeLayout view;
    BroadcastReceiver recv;
    /**
     * Set in initWebView to "t" for a teacher and "s" otherwise. loadProductDetail reuses it, so
     * that method has to run after initWebView.
     */
    String userType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shop_fragment_new_layout, container, false);
        mContext = this.getActivity();
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(1);
        // Builds the handler that receives the messages sent by the receiver and by
        // parseUpimeData.
        handler = new WeakHandler(this);
        getKeyBoardHeight();
        initReceiver();
        requestPermissions();
        initWebView(v);
        return v;
    }

    public void initWebView(View view) {
        if (this.appLike.isTeacher()) {
            userType = "t";
        } else {
            userType = "s";
        }
        // "dhost" gets the bare server address, while "rhost" gets the same address with
        // "static/yxt/" appended.
        String url = "file:///android_asset/new_zy.html?appType=market" +
                "&token=" + appLike.getEncodeToken() +
                "&userid=" + appLike.getBriretixUserId() +
                "&userType=" + userType +
                "&dhost=" + BriretixProp.getThrift_server() +
                "&rhost=" + BriretixProp.getThrift_server() +
                "static/yxt/" +
                "&androidVersion=" + BriretixProp.getApp_ver();
        // log only the part before the token
        Log.d("zh", "商城: " + url.substring(0, url.indexOf("&token=")));
        // The WebView is attached and loaded only in onCompleted, after init has reported that the
        // wrapper is ready.
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Here `view` is the inflated layout passed in as the parameter, not the field of
                // the same name, which the parameter shadows.
                RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.shop_layout);
                mainLayout.addView(webView.getWebView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);

                // The fragment is registered under two names. Page scripts can reach only its
                // @JavascriptInterface methods, and in this class that is just jumpTo.
                webView.addJavascriptInterface(ShopFragmentNew.this, "upimeNative_");
                webView.addJavascriptInterface(ShopFragmentNew.this, "p403");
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
        // Tells the page the app is back in the foreground before the superclass resume runs.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Main.myListener is a single static slot, so only the fragment most recently resumed or
        // shown receives Main's callbacks.
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        Main.myListener = null;
        super.onPause();

        // Runs after the superclass pause, so the page still receives the background notice.
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the slot and showing takes it back. This matches the onResume/onPause
        // pairing for fragments that are shown and hidden rather than paused.
        Main.myListener = hidden ? null : this;
    }

    public void loadProductDetail(String productId) {
        String url = "file:///android_asset/new_zy.html?appType=market" +
                "&token=" + appLike.getEncodeToken() +
                "&userid=" + appLike.getBriretixUserId() +
                "&userType=" + userType +
                "&dhost=" + BriretixProp.getThrift_server() +
                "&rhost=" + BriretixProp.getThrift_server() +
                "static/yxt/" +
                "&androidVersion=" + BriretixProp.getApp_ver() +
                "&productId=" + productId;
        // Reloads the whole page with the same parameters and an extra productId, instead of
        // navigating inside the current page.
        webView.loadUrl(url);
    }

    public void goToMarketProducts(String dataStr) {
        if(null != dataStr && dataStr.length() > 0) {
            // dataStr is inserted unquoted as the script argument, so it has to be a valid
            // JavaScript value such as a JSON object. For example, {"id":3} becomes
            // window.goToMarketProducts({"id":3});.
            webView.evaluateJavascript(String.format("window.goToMarketProducts(%s);", dataStr), null);
        } else {
            webView.evaluateJavascript("window.goToMarketProducts();", null);
        }
    }

    @JavascriptInterface
    public void jumpTo(String content) {
        // Bridge methods are called on a WebView background thread, so the broadcast is posted to
        // the UI thread. The content argument is ignored.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.sendBroadcast(new Intent(NAVIGATE_USER));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // The callback receives the script result encoded as JSON. When nativeBack
                    // returns nothing, it arrives as the text "null", and the WebView falls back
                    // to its own history.
                    if (value.equals("null")) {
                        webView.goBack();
                    }
                }
            });
        }

        // The script result arrives asynchronously, so the return value depends only on inmain and
        // not on what the page did.
        return !inmain;
    }

    public void initReceiver() {
        this.recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("punch_clock_upime".equals(action)) {
                    String upimeData = intent.getStringExtra("punch_clock_data");
                    parseUpimeData(upimeData);
                } else if ("punch_clock_request_success".equals(action)
                        || "punch_clock_request_fail".equals(action)) {
                    // Success and failure are both delivered as FINISH_EDITOR with the request
                    // payload. The handler tells the two apart from that payload, not from the
                    // action.
                    Message msg = new Message();
                    msg.what = FINISH_EDITOR;
                    msg.obj = intent.getStringExtra("punch_clock_request");
                    handler.sendMessage(msg);
                } else if ("share_picture_success".equals(action)) {
                    Message msg = new Message();
                    msg.what = SHARE_SUCCESS;
                    handler.sendMessage(msg);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("punch_clock_upime");
        filter.addAction("punch_clock_request_success");
        filter.addAction("punch_clock_request_fail");
        filter.addAction("share_picture_success");
        mContext.registerReceiver(recv, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the picture process, which handles the image pick or
        // capture requests it started.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    public void parseUpimeData(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing "code" counts as -1, so the network-error toast is shown.
            int code = jsonObject.optInt("code", -1);
            if (code == 0) {
                JSONObject argJsonObject = jsonObject.optJSONObject("obj");
                Message msg = new Message();
                msg.what = PUNCH_CLOCK;
                // The "obj" payload is sent to the handler as text, not as a JSONObject.
                msg.obj = argJsonObject.toString();
                handler.sendMessage(msg);
            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so each time the view is rebuilt, the fragment
        // registers a fresh receiver instead of a second one.
        mContext.unregisterReceiver(recv);
    }
}
