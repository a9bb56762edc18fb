/*
 * Shows a test report web page for one record. Record name, id and creation time come from the
 * fragment arguments and go into the page URL along with the encoded token, user type and user id.
 * The WebView is attached and loaded once WebViewWrapper finishes init. This fragment is exposed
 * to JavaScript as upimeNative_, so the page can close the screen or report a token error. The
 * wrapper is destroyed together with the view.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;
import com.briretix.util.BriretixProp;

public class TestReproterFragment extends BaseFragment {
    Context mContext;
    WebViewWrapper webView;
    String name;
    String recordId;
    Long createTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.test_reporter_paper, container, false);
        mContext = getActivity();
        // Arguments must be supplied, because b is used without a null check. getLong returns 0
        // when createTime is absent.
        Bundle b = getArguments();
        name = b.getString("recordName");
        recordId = b.getString("recordId");
        createTime = b.getLong("createTime");
        initWebView(view);
        return view;
    }

    public void initWebView(final View view) {
        String userType = (appLike.isTeacher()) ? "t" : "s";
        // name passes through Uri.encode, so spaces or non-ASCII characters are safe in the query.
        // The other values are inserted as they are.
        final String url = BriretixProp.getThrift_server() + "static/yxt/?appType=livereport&token=" + appLike.getEncodeToken() + "&createTime=" + createTime + "&userType=" + userType + "&name=" + Uri.encode(name) + "&recordId=" + recordId + "&userId=" + appLike.getBriretixUserId() + "&androidVersion=" + BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                ((RelativeLayout) view.findViewById(R.id.reporter)).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                webView.addJavascriptInterface(TestReproterFragment.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();
            }
        });
        webView.init(getActivity());
    }


    @JavascriptInterface
    public void navigationBack(String data) {
        // Lets the page close the hosting activity; the data argument is ignored.
        getActivity().finish();
    }

    @JavascriptInterface
    public void tokenError(String data) {
        // Sends the page's token failure as an app broadcast with action "token error no tip".
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroys the wrapper's WebView together with the fragment's view.
        webView.destroy();
    }
}
