/*
 * Hosts a web-based teaching center page inside a WebViewWrapper and exposes this fragment to its
 * JavaScript as BriretixJSBridge. The page URL carries the server base, the encoded token, the
 * user type (t for teacher, s otherwise), the user id and the app version. Lifecycle callbacks
 * tell the page when the app enters the foreground or background. Main.myListener points here only
 * while the fragment is resumed and not hidden. Through the bridge the page can start a player or
 * live-classroom screen, report a token error, or toggle full screen; full screen sets inmain,
 * which decides the back-press result.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class TeachingFragment extends BaseFragment implements Main.MyListener{
    Context mContext;
    WebViewWrapper webView;
    //是否在Main里面
    boolean inmain = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teaching, container, false);
        mContext = getActivity();
        initWebView(view);
        return view;
    }

    public void initWebView(final View view) {
        String userType = (AppLike.getAppLike().isTeacher()) ? "t" : "s";
        final String url = BriretixProp.getThrift_server() + "static/yxt/?appType=teachingcenter&token=" + AppLike.getAppLike().getEncodeToken() + "&userType=" + userType + "&userId=" + AppLike.getAppLike().getBriretixUserId() + "&androidVersion=" + BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((RelativeLayout)view.findViewById(R.id.teaching_layout_new)).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(TeachingFragment.this, "BriretixJSBridge");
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

        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        // Takes the Main listener slot only when visible; a fragment that is shown later gets it
        // through onHiddenChanged.
        if (isVisible()) {

            Main.myListener = TeachingFragment.this;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Releases the slot before pausing, so Main stops routing calls here while the fragment is
        // off screen.
        Main.myListener = null;
        super.onPause();
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Main.myListener = hidden ? null : TeachingFragment.this;
    }

    @JavascriptInterface
    public void upimeBridge_player(int id, String P403_list) {
        // Only id 5 is acted on; other ids are ignored. The list is URL-encoded as UTF-8 and
        // passed as P403_list, and it stays null if encoding throws.
        if (id == 5) {
            Intent intent = new Intent();
            String data = null;
            try {
                data = URLEncoder.encode(P403_list,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("P403_list", data);
            WebWrapper.startP403Player(mContext, intent);
        }
    }

    @JavascriptInterface
    public void upimeBridge_launch(String clsinfo) {
        String data = null;
        try {
            data = URLEncoder.encode(clsinfo,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // clsinfo is URL-encoded before it goes into the liveclassroom page query, which
        // upimeActivity receives as liveclassUrl.
        String url = BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom&token=" + appLike.getEncodeToken() + "&clsinfo=" + data + "&userid=" + appLike.getBriretixUserId();
        Intent intent = new Intent();
        intent.putExtra("liveclassUrl", url);
        intent.setClass(getActivity(), upimeActivity.class);
        startActivity(intent);
    }

    @JavascriptInterface
    public void tokenError(String data) {
        // Sends the page's token failure as an app broadcast with action "token error no tip"; the
        // data argument is ignored.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    /**
     * 是否进入非Main的界面
     * @param data true 进入其他界面，false返回到Main
     */
    @JavascriptInterface
    public void requireFullscreen(String data) {
        boolean bool = false;
        // Accepts a JSON array whose first element is a boolean, such as [true], or a plain string
        // where only exactly "true" counts. A malformed array leaves bool false.
        if (data.startsWith("[")) {
            try{
                JSONArray jsonArray = new JSONArray(data);
                bool = (Boolean) jsonArray.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            bool = data.equals("true");
        }

        // Going full screen broadcasts "main na hide"; leaving full screen broadcasts "main na
        // show".
        if (bool) {
            inmain = false;
            getActivity().sendBroadcast(new Intent("main na hide"));
        } else {
            inmain = true;
            getActivity().sendBroadcast(new Intent("main na show"));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always forwards back to the page first. Then it returns true while the page is full
        // screen and false while in main.
        if(webView != null){
            webView.evaluateJavascript("window.nativeBack();", null);
        }
        return !inmain;
    }
}
