/*
 * Lists the students of one class in a grid, using the class id, name, creator id and join flag
 * passed in the arguments. Requests go through DataService, and the results arrive as broadcasts
 * to a receiver registered in onCreate and unregistered in onDestroy. The list is fetched on each
 * resume and again after a student is removed. A long press opens a dialog to remove a student or
 * reset their password, and a tap opens studentInfoFragment for that student. The invite button
 * asks for the class code, and its reply opens inviteFragment.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.studentAdapter;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.listDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class studentListFragment extends BaseFragment implements View.OnClickListener{
	public static final String EXTRA_GROUPID = "group_id";
	public static final String EXTRA_ENABLEJSON = "enablejoin";
	BroadcastReceiver recv;
	GridView gridView;
	TextView groupSCount;
	int groupId;
	/**
	 * The dialog's option labels. This list is reused and cleared on every long press, so its
	 * indexes always match the current dialog's order.
	 */
	List<String> op;
	String groupName;
	studentAdapter adatper;
	View view;
	Context context;
	View no_content,no_content_boss;
	/**
	 * Compared with the current user's id to decide whether creator-only controls and options are
	 * offered.
	 */
	int createrId;
	Logger logger = Logger.getLogger(studentListFragment.class);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =getActivity();
		recv = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("reset pwd student".equals(action)){
					HttpResp data = (HttpResp) intent.getSerializableExtra("data");
					if(data .getCode()== 0){
						MyToast.makeText(getActivity(), R.string.group_resetpwd_succ, 1).show();
					}else{
						MyToast.makeText(getActivity(), R.string.group_resetpwd_fail, 1).show();

					}
				}else if("remove student".equals(action)){
					// The whole list is fetched again so the grid reflects the server after a
					// removal.
					DataService.getService().getGroupStudent(appLike.getToken(), groupId);
				}else if("group code".equals(action)){
					HttpResp data = (HttpResp) intent.getSerializableExtra("data");
					if(data.getCode()==0){
						Class clazz = inviteFragment.class;
						fragmentContainer.build(getActivity())
							.putExtra("fragment_content_class", clazz)
							.putExtra("no_title_bar", true)
							.putExtra("group_code", data.getGroupCode())
							.putExtra("group_name", groupName)
							.start();
					}
					else{
						MyToast.makeText(getActivity(), R.string.dialog_content_network_err, 1).show();
					}
				}else if("group get student".equals(action)){
					HttpResp data = (HttpResp) intent.getSerializableExtra("data");
					try {
						adatper.setData(data.getStudents());
						// The creator, when class creation is allowed, gets the no_content empty
						// view; everyone else gets no_content_boss. Only the chosen view is
						// toggled, and the other keeps its layout visibility.
						if(createrId==appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass()){
							no_content.setVisibility(adatper.getCount()==0?View.VISIBLE : View.GONE);
						}else{
							no_content_boss.setVisibility(adatper.getCount()==0?View.VISIBLE : View.GONE);

						}
				
						groupSCount.setText(getString(R.string.group_student_count, adatper.getCount()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		IntentFilter inf = new IntentFilter();
		inf.addAction("group code");
		inf.addAction("remove student");
		inf.addAction("reset pwd student");
		inf.addAction("group get student");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(recv, inf, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recv, inf);
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, mirroring the registration on the activity in
		// onCreate.
		getActivity().unregisterReceiver(recv);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// groupId is only read in onCreateView, which runs before onResume, so this request always
		// uses the argument value.
		DataService.getService().getGroupStudent(appLike.getToken(), groupId);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student_content,	container, false);
		gridView = (GridView) view.findViewById(R.id.gv_student);
		no_content = view.findViewById(R.id.tv_no_content);
		no_content_boss = view.findViewById(R.id.tv_no_content_boss);
		groupSCount = (TextView) view.findViewById(R.id.group_scount);
		view.findViewById(R.id.group_invite).setOnClickListener(this);
		adatper = new studentAdapter(context);
		gridView.setAdapter(adatper);
		// The receiver from onCreate also reads groupId. It holds 0 until this line runs.
		groupId = getArguments().getInt(EXTRA_GROUPID);
		groupName = getArguments().getString("group_name");
		createrId = getArguments().getInt("group_createrId");
		
		op = new ArrayList<String>();
		
		// The invite and add buttons appear only when the user created the class, class creation
		// is not disabled, and the join flag equals 1.
		boolean isJoin = getArguments().getInt(EXTRA_ENABLEJSON,0)==1;
		if(createrId==appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass()&& isJoin){
			view.findViewById(R.id.group_invite).setVisibility(View.VISIBLE);
			view.findViewById(R.id.group_add).setVisibility(View.VISIBLE);

		}
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
				
				final listDialog listDialog = new listDialog(context);
				listDialog.show();
				// The option order depends on the student. If removal is allowed, index 0 is
				// remove and index 1 is reset; otherwise the only option, index 0, is reset.
				op.clear();
				// Removing is only offered to the class creator for removable students
				if(createrId==appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass()&& adatper.getType(position)==2){
					op.add(getString(R.string.group_remove_student));
				}
				op.add(getString(R.string.group_resetpwd_student));
				listDialog.setData(op);
				listDialog.setOnClickListener(new listDialog.OnClickListener() {

					@Override
					public void onClick(int click) {
						switch (click) {
						case 0:
							// This repeats the condition used to build the options, so index 0
							// means remove only when remove was actually listed. Otherwise index 0
							// is the reset option.
							if(createrId==appLike.getBriretixUserId() && !appLike.isDisableTeacherCreateClass()&& adatper.getType(position)==2){
								DataService.getService().removeStudnet(appLike.getToken(), groupId, adatper.getId(position));

							}else {
								DataService.getService().resetStudentPwd(appLike.getToken(), adatper.getId(position));
							}
							break;

						case 1:
							DataService.getService().resetStudentPwd(appLike.getToken(), adatper.getId(position));

							break;
						default:
							break;
						}
					}
				});
				// Returning true consumes the long press, so the item-click handler does not also
				// open the detail screen.
				return true;
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter item is passed under "student", the key studentInfoFragment reads
				// from its arguments.
				Class clazz = studentInfoFragment.class;
				fragmentContainer.build(context)
				.putExtra("fragment_content_class", clazz)
				.putExtra("student", adatper.getItem(position))
				.putExtra("no_title_bar", true).start();
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.group_invite) {
			// Only the code request is sent here. The invite screen opens when the "group code"
			// broadcast reports success.
			DataService.getService().getGroupCode(appLike.getToken(),groupId);
		}
	}
	@Override
	public String getName() {
		return "班级学生";
	}
	


}
