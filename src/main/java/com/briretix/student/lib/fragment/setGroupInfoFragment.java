/*
 * Edits a group's name and remarks. onCreateView fills the two fields from the group_id,
 * group_name and group_remarks arguments, and the done button sends the edited values through
 * DataService.updateGroup. The receiver registered in onCreate then decides the outcome when a
 * "group update" broadcast carrying an HttpResp arrives. The receiver is registered on the
 * activity from onCreate until onDestroy, so it reacts to any "group update" broadcast in that
 * time, not only its own.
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
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

import org.apache.log4j.Logger;

//班级基本信息 编辑
public class setGroupInfoFragment extends BaseFragment implements View.OnClickListener {
	Logger logger = Logger.getLogger(setGroupInfoFragment.class);
	View view;

	Context context;

	TextView groupName;
	TextView groupRemarks;
	int groupId;

	BroadcastReceiver recv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// A zero code closes the hosting activity, 1004 shows the duplicate-name message, and any
		// other code shows the generic update error. A broadcast without a data extra is ignored.
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("group update".equals(action)) {
					HttpResp httpResp = (HttpResp) intent
							.getSerializableExtra("data");
					if (httpResp == null) {
						return;
					}
					if (httpResp.getCode() == 0) {
						getActivity().finish();
					} else if (httpResp.getCode() == 1004) { //同名
						MyToast.makeText(getActivity(), R.string.group_name_equal,
								Toast.LENGTH_LONG).show();
					} else {
						MyToast.makeText(getActivity(), R.string.update_err,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("group update");
		// From Android 13 (TIRAMISU) the receiver is registered as not exported, so it only takes
		// broadcasts from within this app. Older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recv,intentFilter);
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters the same receiver instance that onCreate registered, through the same
		// activity.
		getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}


	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		logger.debug(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_set_group_info,
				container, false);

		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.done).setOnClickListener(this);

		groupName = (TextView) view.findViewById(R.id.group_name);
		groupRemarks = (TextView) view.findViewById(R.id.group_remarks);

		final TextView group_remarks_number = (TextView) view
				.findViewById(R.id.group_remarks_number);

		groupRemarks.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the remark length against 25; for example, 7 characters gives "7/25".
				String len = s.length() + "/" + 25;
				group_remarks_number.setText(len);
			}
		});

		// The watcher above is attached before setText, so the counter already shows the length of
		// the passed-in remarks. A missing group_id argument reads as 0.
		groupId = getArguments().getInt("group_id");
		groupName.setText(getArguments().getString("group_name"));
		groupRemarks.setText(getArguments().getString("group_remarks"));

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().finish();
			break;
		case R.id.done:
			// An empty name is rejected before any request is made; empty remarks are sent as they
			// are.
			if(groupName.getText().length() == 0){
				MyToast.makeText(getActivity(), R.string.group_err_no_name,
						Toast.LENGTH_LONG).show();
				return ;
			}
			// Nothing is returned here; the screen closes or shows an error only when the "group
			// update" broadcast arrives.
			DataService.getService().updateGroup(appLike.getToken(),groupId, groupName.getText().toString(),groupRemarks.getText().toString());
			break;
		}
	}

	@Override
	public String getName() {
		return "班级基本信息编辑";
	}
}
