/*
 * Fills the about page with the app name and a formatted version string, both read through
 * com.briretix.util.Version with the hosting activity as context; getName supplies the page title.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.util.Version;

// 关于我们: 应用名称和版本
public class aboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		((TextView) view.findViewById(R.id.about_app_name)).setText(Version.getAppName(getActivity()));
		((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.about_version, Version.getVersion(getActivity())));
		return view;
	}

	@Override
	public String getName() {
		return "关于";
	}
}
