/*
 * Edits two question limits for a group, a per-day count and a total count, using the same
 * request-then-broadcast flow as the name editor. The fields are seeded from the
 * group_question_per and group_question_total integer arguments. The done button parses both
 * fields and calls DataService.updateGroup with groupId. The receiver registered in onCreate
 * closes the activity when a "group update" broadcast reports code 0 and shows an error otherwise.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

import org.apache.log4j.Logger;

public class setGroupQAFragment extends BaseFragment implements View.OnClickListener {
	Logger logger = Logger.getLogger(setGroupQAFragment.class);
	View view;
	Context context;

	EditText groupQuestionPer;
	EditText groupQuestionTotal;
	int groupId;
	BroadcastReceiver recv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// Unlike the name editor, every non-zero code gets the same generic error message. A
		// broadcast without a data extra is ignored.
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
					} else {
						MyToast.makeText(getActivity(), R.string.update_err,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("group update");
		// From Android 13 the receiver is registered as not exported; older versions use the
		// two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recv,intentFilter);
		}
	}

	@Override
	public void onDestroy() {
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
		this.view = inflater.inflate(R.layout.fragment_set_group_qa,
				container, false);

		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.done).setOnClickListener(this);

		groupQuestionPer = (EditText) view.findViewById(R.id.group_question_per);
		groupQuestionTotal = (EditText) view.findViewById(R.id.group_question_total);

		groupId = getArguments().getInt("group_id");
		// The integers become text by string concatenation, so missing arguments show as "0".
		groupQuestionPer.setText(getArguments().getInt("group_question_per")+"");
		groupQuestionTotal.setText(getArguments().getInt("group_question_total")+"");
		// This runs on both gaining and losing focus, since the flag is ignored. The selection
		// change is posted so it runs after the current focus event is handled, which leaves the
		// cursor at the end of the text, for example after "12".
		groupQuestionPer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				groupQuestionPer.post(new Runnable() {
					@Override
					public void run() {
						groupQuestionPer.setSelection(groupQuestionPer.length());
					}
				});
			}
		});
		groupQuestionTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				groupQuestionTotal.post(new Runnable() {
					@Override
					public void run() {
						groupQuestionTotal.setSelection(groupQuestionTotal.length());
					}
				});
			}
		});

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
			try {
				// An empty or non-numeric field makes parseInt throw NumberFormatException. The
				// catch below turns that into the number error message, and no request is sent.
				int per = Integer.parseInt(groupQuestionPer.getText().toString());
				int total = Integer.parseInt(groupQuestionTotal.getText().toString());
				// Per may equal total but not exceed it: 5 and 3 is rejected, while 3 and 3 is
				// sent.
				if(per > total){
					MyToast.makeText(getActivity(), R.string.group_err_per_g_total,
							Toast.LENGTH_LONG).show();
					return ;
				}
				// This overload takes the two integers instead of a name and remarks; the outcome
				// arrives through the receiver.
				DataService.getService().updateGroup(appLike.getToken(),groupId, per, total);
			} catch (Exception e) {
				MyToast.makeText(getActivity(), R.string.group_err_number,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public String getName() {
		return "班级提问数编辑";
	}
}
