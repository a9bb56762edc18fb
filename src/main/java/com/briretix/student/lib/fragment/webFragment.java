/*
 * Shows the page named by the "url" argument in a WebView with JavaScript on, and exposes this
 * fragment to page script as "briretix" so the page can call complete to close the host activity.
 * The title comes from the "title" argument.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briretix.student.lib.R;

public class webFragment extends BaseFragment {

	public static String EXTRA_URL = "url";
	WebView mXWalkView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privacy, container, false);
		mXWalkView = (WebView) view.findViewById(R.id.activity_main);
		mXWalkView.getSettings().setJavaScriptEnabled(true);
		// Needs arguments holding "url"; if no arguments were set, getArguments() returns null and
		// this line throws.
		mXWalkView.loadUrl(getArguments().getString(EXTRA_URL),null);

		mXWalkView.addJavascriptInterface(this, "briretix");
		return view;
	}


	// called from the page's script to close the screen
	@JavascriptInterface
	public void complete(String data) {
		// The data is ignored; the whole host activity closes, not only this fragment.
		getActivity().finish();
	}

	@Override
	public String getName() {
		return getArguments().getString("title");
	}


}
