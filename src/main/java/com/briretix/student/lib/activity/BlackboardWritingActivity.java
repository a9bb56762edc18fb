/*
 * Shows a class's board-writing material in a full-screen web page. onCreate reads the serialized
 * file record under "fileCommon" and flattens it into a JSONObject with toJSON. initWebView then
 * builds a URL carrying the token, user type, encoded record and user id. The WebViewWrapper is
 * attached and loaded only in its onCompleted callback. After that, the page can call
 * navigationBack to close the screen or tokenError to start BaseActivity's relogin flow.
 */
package com.briretix.student.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import org.json.JSONObject;

/**
 * 板书页面
 */

public class BlackboardWritingActivity extends BaseActivity {


    WebViewWrapper webView;
    HistoryClassEntity.RsBean.FileCommonBean fileCommonBean;
    JSONObject jsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws;
        // BaseActivity.onCreate above sets no content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.blackboard_writing);
        fileCommonBean = (HistoryClassEntity.RsBean.FileCommonBean) getIntent().getSerializableExtra("fileCommon");
        jsonObject = toJSON(fileCommonBean);
        Log.e("测试", jsonObject.toString());
        initWebView();
    }

    public void initWebView() {
        // A teacher account is sent as "t", anyone else as "s".
        String userType = appLike.isTeacher() ? "t" : "s";
        // Only liveClassInfo is percent-encoded, since raw JSON holds braces, quotes and commas
        // that are not valid as-is in a query string; the other values are appended unchanged.
        final String url = BriretixProp.getThrift_server() + "static/yxt/?appType=blackboardwriting&token="
                + appLike.getEncodeToken() + "&userType=" + userType + "&liveClassInfo=" +
                Uri.encode(String.valueOf(jsonObject)) + "&userId=" + appLike.getBriretixUserId() + "&androidVersion=" + BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                // The wrapped WebView is used only after the wrapper reports completion, so
                // attaching it to bb_writing at full size, configuring it and loading the URL all
                // happen here.
                super.onCompleted();
                ((RelativeLayout) findViewById(R.id.bb_writing))
                        .addView(webView.getWebView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // Page scripts reach navigationBack and tokenError under the name upimeNative_;
                // only methods marked @JavascriptInterface are callable from them.
                webView.addJavascriptInterface(BlackboardWritingActivity.this,"upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        // setListener comes first so the onCompleted callback is in place before init starts.
        webView.init(this);
    }

    @JavascriptInterface
    public void navigationBack(String id) {
        finish();
    }

    @JavascriptInterface
    public void tokenError(String id) {
        // Every live BaseActivity, this one included, receives this, clears the saved password,
        // opens Login and finishes.
        sendBroadcast(new Intent(ACTION_TOKEN_ERROR_NO_TIP));
    }

    private JSONObject toJSON(HistoryClassEntity.RsBean.FileCommonBean fileCommonBean) {
        // The object is created before any getter runs. A null record therefore makes the first
        // getter throw, the catch logs it, and an empty object is returned rather than null. A
        // failure midway returns the fields put so far.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("_id", fileCommonBean.get_id());
            object.put("cover", fileCommonBean.getCover());
            object.put("name", fileCommonBean.getName());
            object.put("size", fileCommonBean.getSize());
            object.put("createTime", fileCommonBean.getCreateTime());
            object.put("type", fileCommonBean.getType());
            object.put("userId", fileCommonBean.getUserId());
            object.put("userType", fileCommonBean.getUserType());
            object.put("orgId", fileCommonBean.getOrgId());
            object.put("genFrom", fileCommonBean.getGenFrom());
            object.put("createdBy", fileCommonBean.getCreatedBy());
            object.put("locationPath", fileCommonBean.getLocationPath());
            object.put("location", fileCommonBean.getLocation());
            object.put("duration", fileCommonBean.getDuration());
            object.put("ref", fileCommonBean.getRef());
            object.put("__v", fileCommonBean.get__v());
            object.put("originId", fileCommonBean.getOriginId());
            object.put("files", fileCommonBean.getFiles());
            object.put("tag", fileCommonBean.getTag());
            object.put("attachment", fileCommonBean.getAttachment());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
