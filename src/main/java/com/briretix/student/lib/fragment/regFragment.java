/*
 * Shows the registration web page in a WebView and lets the page report the finished sign-up back
 * to the hosting activity through a JavaScript bridge named "briretix".
 */
package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

public class regFragment extends BaseFragment {
    WebView mXWalkView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);

        mXWalkView = (WebView) view.findViewById(R.id.activity_main);
        WebSettings webSettings = mXWalkView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The URL joins the server address and the reg_url string resource, then appends the OEM
        // name and the app version as parameters, each separated with "&".
        mXWalkView.loadUrl(BriretixProp.getThrift_server() + getResources().getString(R.string.reg_url) + "&" + "oemName=" + BriretixProp.getOem() + "&" + "androidVersion=" + BriretixProp.getApp_ver(), null);
        mXWalkView.addJavascriptInterface(this, "briretix");
        return view;
    }

    /**
     * The page calls this with the registered mobile number; it returns the number under "mobile"
     * with result code 0 and closes the activity.
     */
    @JavascriptInterface
    public void complete(String str) {
        getActivity().setResult(0, new Intent().putExtra("mobile",str));
        getActivity().finish();
    }


    @Override
    public String getName() {
        return "注册";
    }
}
