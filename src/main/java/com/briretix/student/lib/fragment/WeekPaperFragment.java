/*
 * Shows the weekly report web page inside a WebViewWrapper and lets page script call back into the
 * fragment. The web view is attached, configured and loaded only after the wrapper reports that
 * init has completed. The page can close the activity or send a token-error broadcast.
 */
package com.briretix.student.lib.fragment;

import android.content.Context;
import android.content.Intent;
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

import org.apache.log4j.Logger;

/**
 * 周报
 */
public class WeekPaperFragment extends BaseFragment {

    Context mContext;
    WebViewWrapper webView;
    Logger logger = Logger.getLogger(WeekPaperFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.week_paper_layout, container, false);

        mContext = getActivity();
        initWebView(view);

        return view;
    }

    public void initWebView(final View view) {
        final boolean isTeacher = appLike.isTeacher();
        // The page receives "t" for teachers and "s" for students.
        final String userType = isTeacher ? "t" : "s";
        // Query string carries the encoded token, user type, user id and app version to the report
        // page.
        final String url = BriretixProp.getThrift_server() + "static/bossreport/?token=" + appLike.getEncodeToken() + "&userType=" + userType + "&userId=" + appLike.getBriretixUserId() + "&androidVersion=" + BriretixProp.getApp_ver();
        webView = new WebViewWrapper();
        webView.setListener(new WebViewWrapper.Listener() {

            @Override
            public void onCompleted() {
                super.onCompleted();
                ((RelativeLayout)view.findViewById(R.id.week_paper)).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.setProperty();
                webView.loadUrl(url);
                // Page script reaches the @JavascriptInterface methods below through the object
                // named "upimeNative_".
                webView.addJavascriptInterface(WeekPaperFragment.this, "upimeNative_");
            }

            @Override
            public void onPageFinished() {
                super.onPageFinished();

            }
        });
        webView.init(getActivity());
    }

    @JavascriptInterface
    public void navigationBack (String msg) {
        // msg is ignored.
        getActivity().finish();
    }

    @JavascriptInterface
    public void tokenError (String msg) {
        // msg is ignored. Only the broadcast action carries the signal.
        mContext.sendBroadcast(new Intent("token error no tip"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the wrapper's web view together with the fragment's view.
        webView.destroy();
    }
}
