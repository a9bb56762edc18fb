/*
 * Shows a description string, passed as the "desc" argument, inside a WebView page loaded from
 * assets. onCreateView turns line breaks into <br/> and escapes the text for a single-quoted
 * JavaScript literal. The wrapper's completion callback then attaches the view and loads the page,
 * after which both page start and page finish pass the text to window.showContent.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretix.student.lib.R;
import com.briretix.student.lib.view.WebViewWrapper;

public class detailDescFragment extends BaseFragment {
	WebViewWrapper webViewWrapper;
	public static final String ARGS_DESC = "desc";

	RelativeLayout view;
	String desc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = (RelativeLayout) inflater.inflate(R.layout.fragment_detail_desc,container,false);
		Bundle bundle = getArguments();
		desc = bundle.getString(ARGS_DESC);

		Log.d("zh","getDesc_"+ desc);

		if (desc != null && desc.length() > 0){
			// Turns "\r\n" and lone "\r" into "\n", then "\n\t" and "\n" into <br/>, so "a\r\n\tb"
			// becomes "a<br/>b". Backslashes are doubled before quotes are escaped, so "it's"
			// becomes "it\'s" without doubling the added backslash.
			desc = desc.replaceAll("\r\n?","\n");
			desc = desc.replaceAll("\n\t","<br/>");
			desc = desc.replaceAll("\n","<br/>");
			// 转义后放入JS单引号字符串
			desc = desc.replace("\\","\\\\").replace("'","\\'");
		}

		webViewWrapper= new WebViewWrapper();
		webViewWrapper.setListener(new WebViewWrapper.Listener() {
			@Override
			public void onPageFinished() {
				super.onPageFinished();
				webViewWrapper.evaluateJavascript("javascript:window.showContent('"+desc+"')",null);
			}

			@Override
			public void onPageStart() {
				super.onPageStart();
				// Sent on both start and finish; when desc is null, concatenation passes the
				// literal text 'null'.
				webViewWrapper.evaluateJavascript("javascript:window.showContent('"+desc+"')",null);
			}

			@Override
			public void onCompleted() {

				view.addView(webViewWrapper.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				webViewWrapper.setWebContentsDebuggingEnabled(true);
				webViewWrapper.setJavaScriptEnabled(true);
				webViewWrapper.loadUrl("file:///android_asset/productDescription.html");

			}
		});
		webViewWrapper.init(getActivity());
		return view;
	}

}
