/*
 * Shows the signed-in teacher's groups in a list and routes each row action to an editor or to the
 * group's student list. onResume asks DataService for the groups. The list and the count label are
 * filled only when a "get_group_by_teacher" broadcast reaches the receiver, whose JSON is parsed
 * into entities for the adapter. The add, update and delete broadcasts each start a fresh load.
 * The receiver is registered in onCreate and must be unregistered in onDestroy against the same
 * activity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.groupTAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.confirmDialog;

import java.util.List;

import org.apache.log4j.Logger;

//班级页面
public class studentFragment extends BaseFragment implements View.OnClickListener {
	public static final String ACTION_NEWS = "new purchased";
	/**
	 * User type compared in onCreateView; users of this type (assistants, per the comment there)
	 * get the add-group controls hidden.
	 */
	public static final int TEACH_ASSIGN = 302;
	Logger logger = Logger.getLogger(studentFragment.class);
	View view;
	Context context;
	BroadcastReceiver recv;
	ListView list;
	TextView groupCount;
	groupTAdapter adapter;

	static final String TAG_CATEGORY = "category";
	static final String TAG_CONTENT = "content";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();

		// Handles the four actions in the filter below; any other action falls through and does
		// nothing.
		recv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("group del".equals(action)) { // 删除班级
					HttpResp httpResp = (HttpResp) intent
							.getSerializableExtra("data");
					// A delete broadcast without a "data" extra is ignored: no reload and no
					// toast.
					if (httpResp == null) {
						return;
					}
					// Code 0 means the delete succeeded, so the list is reloaded; any other code
					// keeps the current list and shows a failure toast.
					if (httpResp.getCode() == 0) {
						loadData();
					} else {
						MyToast.makeText(getActivity(), R.string.group_del_fail,
								Toast.LENGTH_LONG).show();
					}

				} else if ("group add".equals(action) || "group update".equals(action)) { // 新增或更新班级
					loadData();
				} else if ("get_group_by_teacher".equals(action)) {
                    String result = intent.getStringExtra("groupByTeacher");
                    // The parsed list may be null, in which case setData returns without touching
                    // the views.
                    List<TeacherGroupEntity> mlist = ParseMyGroups.parseJson(result, null, null, getActivity());
                    setData(mlist);
                }
			}
		};
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.addAction("group del");
		intentFilter.addAction("group update");
		intentFilter.addAction("group add");
		intentFilter.addAction("get_group_by_teacher");
		// From Android 13 the receiver is registered as not exported; on older versions only
		// senders holding DataService.BROADCAST_PERMISSION can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recv,intentFilter,DataService.BROADCAST_PERMISSION,null);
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

		logger.debug("onCreateView");

		this.view = inflater.inflate(R.layout.fragment_student, container, false);
		// Both the add button and its companion view are hidden when the app disables group
		// creation or the user type is TEACH_ASSIGN.
		if(appLike.isDisableTeacherCreateClass()||appLike.getTeaLoginInfo().getObj().getUserType() == TEACH_ASSIGN){//助教不能新建班级
			//班级增加
			View group_add = view.findViewById(R.id.group_add);
			group_add.setVisibility(View.GONE);
			View group_add_i = view.findViewById(R.id.group_add_i);
			group_add_i.setVisibility(View.GONE);
		}

		// The listener is attached even when the button is hidden; a GONE view gets no taps, so
		// onClick is never reached then.
		view.findViewById(R.id.group_add).setOnClickListener(this);

		list = (ListView) view.findViewById(R.id.list);
		adapter = new groupTAdapter(context);
		list.setAdapter(adapter);
		// Must run after the adapter is created, because it installs the row click listener on it.
		initAdapter();

		groupCount = (TextView) view.findViewById(R.id.group_count);

		return this.view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in the editor screens opened from this list
		// show when the user comes back.
		loadData();
	}

	private void setData(List<TeacherGroupEntity> deviceEntityList) {
        if(deviceEntityList == null){
            return ;
        }

        // Fills the formatted group_count string with the list size, e.g. three groups give the
        // string with 3 in its placeholder.
        groupCount.setText(getString(R.string.group_count, deviceEntityList.size()));

		adapter.setData(deviceEntityList);
	}

	private void loadData() {
		//获取所有班级
		DataService.getService().getMyGroupsById(this.appLike.getToken(),this.appLike.getBriretixUserId());
	}

	private void initAdapter() {
		//监听器
		adapter.setClickListener(new groupTAdapter.clickListener() {
			@Override
			public void onClick(View v, int pos) {
				// The entity is fetched before the switch so that every branch, including the
				// default row click, can read its id and fields.
				final TeacherGroupEntity group = (TeacherGroupEntity) adapter.getItem(pos);
				// The clicked view's id picks the action; any id not listed, such as the row
				// itself, opens the student list.
				switch (v.getId()) {
				case R.id.group_edit: // 班级信息编辑
					fragmentContainer.build(context).putExtra("no_title_bar", true)
							.putExtra(
									"fragment_content_class",
									setGroupInfoFragment.class).putExtra("group_id", group.getId())
							.putExtra("group_name",group.getGroupName())
							.putExtra("group_remarks",group.getGroupRemarks()).start();
					break;
				case R.id.group_question: // 班级提问数编辑
					fragmentContainer.build(context).putExtra("no_title_bar", true)
							.putExtra(
									"fragment_content_class",
									setGroupQAFragment.class).putExtra("group_id", group.getId())
							.putExtra("group_question_per",group.getQuestionPerDay())
							.putExtra("group_question_total",group.getQuestionTotal()).start();

					break;
				case R.id.group_delete: //班级删除
					confirmDialog deviceDialog = new confirmDialog(getActivity(),
							R.string.tip, R.string.dialog_del_confirm, R.string.ok, R.string.cancel);
					deviceDialog.setOnClickListener(new confirmDialog.OnClickListener() {
						@Override
						public void onOk(confirmDialog dlg) {
							dlg.dismiss();
							//删除班级 ---群聊
							DataService.getService().delGroup(appLike.getToken(),group.getId());
						}

						@Override
						public void onCancel(confirmDialog dlg) {
							dlg.dismiss();
						}
					});
					deviceDialog.show();
					break;
				case R.id.group_date: //时间设置
					fragmentContainer.build(context).putExtra("no_title_bar", true)
							.putExtra("fragment_content_class", setGroupActiveFragment.class).putExtra("group_id", group.getId())
							.putExtra("group_active_begin", group.getActiveStartMs())
							.putExtra("group_active_end", group.getActiveEndMs())
							.start();
					break;
				default:
					//用户点击的班级列表中整组跳转学生列表
					Intent Intent=new Intent(getActivity(),fragmentContainer.class);
					//注:要设置班级名、班级ID
					Intent.putExtra("fragment_content","student_list");
					Intent.putExtra("title",group.getGroupName());
					Intent.putExtra("group_id",group.getId());
					Intent.putExtra("group_name",group.getGroupName());
					Intent.putExtra("group_createrId",group.getCreaterId());
					startActivity(Intent);
					break;
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Replaces the activity reference set in onCreate with the context passed to the attach
		// callback, which the adapter and fragmentContainer.build then use.
		this.context = context;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_add:

			fragmentContainer.build(context).putExtra("no_title_bar", true)
					.putExtra(
							"fragment_content_class",
							CreateGroupNameFragment.class).start();
			break;
		}
	}

	@Override
	public String getName() {
		// Returns the display name "班级" (class) for this page.
		return "班级";
	}
}
