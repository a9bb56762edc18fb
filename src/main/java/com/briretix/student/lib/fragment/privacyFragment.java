/*
 * Shows a fixed privacy page in a WebView, with getName giving the screen title.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briretix.student.lib.R;

public class privacyFragment extends BaseFragment{
	private WebView mXWalkView;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_privacy, container, false);
		// No WebViewClient or JavaScript setting is applied here, unlike payFragment's WebView.
		mXWalkView = (WebView) view.findViewById(R.id.activity_main);
		mXWalkView.loadUrl("https://www.vendor.example/app/privacy.html", null);
		return view;
	}

	@Override
	public String getName() {
		return "隐私";
	}
}
