/*
 * Inflates a fixed layout with no logic or data; getName gives the page title.
 */
package com.briretix.student.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;

// 机构未开通该功能时显示的页面
public class noPowerFragmentT extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_no_power_t, container, false);
	}

	@Override
	public String getName() {
		return "无权限";
	}
}
