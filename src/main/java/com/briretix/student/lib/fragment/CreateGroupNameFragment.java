/*
 * First step of creating a class group: the user enters a name and remarks, and next opens the
 * date step in a new container activity with both values as extras. A name that is empty after
 * trimming is refused with a toast. A "group add" receiver, registered in onCreate and
 * unregistered in onDestroy, finishes this activity when the date step's request succeeds, so both
 * steps close together; failures are left to the date step to report.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

// 创建班级 第一步: 班级名称和备注
public class CreateGroupNameFragment extends BaseFragment implements View.OnClickListener {
	View view;
	TextView groupName;
	TextView groupRemarks;
	BroadcastReceiver recv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第二步创建成功后一起关闭
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("group add".equals(intent.getAction())) {
					HttpResp httpResp = (HttpResp) intent.getSerializableExtra("data");
					// A missing response or a non-zero code is ignored, leaving the user on this
					// step.
					if (httpResp != null && httpResp.getCode() == 0) {
						getActivity().finish();
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recv, new IntentFilter("group add"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recv, new IntentFilter("group add"));
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_create_group_name, container, false);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.next).setOnClickListener(this);

		groupName = (TextView) view.findViewById(R.id.group_name);
		groupRemarks = (TextView) view.findViewById(R.id.group_remarks);
		final TextView group_remarks_number = (TextView) view.findViewById(R.id.group_remarks_number);
		groupRemarks.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each edit and shows the current length against 25, e.g. 7 characters
				// give "7/25".
				group_remarks_number.setText(s.length() + "/" + 25);
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.next:
			// Trimming first makes a whitespace-only name count as empty.
			if (groupName.getText().toString().trim().length() == 0) {
				MyToast.makeText(getActivity(), R.string.group_err_no_name,
						Toast.LENGTH_LONG).show();
				return;
			}
			// The name is sent trimmed while the remarks are sent exactly as typed; this activity
			// is not finished here and stays under the date step.
			fragmentContainer.build(getActivity()).putExtra("no_title_bar", true)
					.putExtra("fragment_content", fragmentContainer.FRAGMENT_CREATE_GROUP_DATE)
					.putExtra("group_name", groupName.getText().toString().trim())
					.putExtra("group_remarks", groupRemarks.getText().toString())
					.start();
			break;
		}
	}

	@Override
	public String getName() {
		return "创建班级名称";
	}
}
