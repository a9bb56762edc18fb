/*
 * Shows one student's profile and weekly learning statistics, taking the Student from the fragment
 * arguments and filling the header views at once. Server data is fetched through DataService, and
 * the replies come back as broadcasts to the receiver set up in initBroadCast. The order in
 * onCreateView matters: context and the views must exist before the receiver is registered, and
 * the receiver must be registered before requests are sent, or replies could arrive unhandled.
 * Week-report replies fill the statistic views, and user-info replies may reveal the score row.
 * The note field is saved back to the server whenever it loses focus.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.model.UserInfoStuEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.CircleImage;
import com.briretix.util.TimeUtil;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class studentInfoFragment extends BaseFragment implements View.OnClickListener{

	CircleImage img;
	TextView name,title,groupName,loginname,bz;
	TextView lessWatchDuration,
	lessWatchNums,
	liveclassWatchDuration,
	liveclassWatchNum,
	submitNum,
	unSubmitNum,
	submitRate,
	unSubmitRate,
	answerRead,
	askNums,scoreIV;
	LinearLayout scoreLayout;
	/**
	 * Set from getActivity() in onCreateView; it is used both to register the receiver and to
	 * unregister it, so the same object handles both calls.
	 */
	Context context;
	View view;
	Logger logger = Logger.getLogger(studentInfoFragment.class);
	BroadcastReceiver receiver;
	/**
	 * Kept as a field because onResume and requestData run outside onCreateView but need the same
	 * student id.
	 */
	int studentId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_student_info, container,false);
		context = getActivity();
		initView(view);
		initBroadCast();
		final Student student = (Student)getArguments().getSerializable("student");
		studentId = student.getId();
		// A bitmap drawn from the student's name is passed as the default drawable, so the avatar
		// view shows it until the URL image loads or when the image cannot be loaded.
		BitmapDrawable d = new BitmapDrawable(context.getResources(), ImageUtil.createTextImage(student.getName()));
		UrlImageViewHelper.setUrlDrawable(img, Res.getRealImgUrl(student.getAvatarUrl()),d);
		name.setText(student.getName());
		title.setText( student.getName());
		loginname.setText( student.getLoginName());
		bz.setText( student.getBz());
		// Only the first ';'-separated segment of the profile is appended to the school name, for
		// example school "S" and profile "P1;P2" give "S  P1". For a profile such as ";;", split
		// returns an empty array and only the school is shown.
		String proStr[] = student.getProfile().split(";");
		String groupName_str = student.getSchool();
		if(proStr.length>0){
			groupName_str+="  "+proStr[0];
		}
		groupName.setText(groupName_str);
		
		// The cursor is visible only while the note has focus. The note is sent to the server on
		// every focus loss, even if the text has not changed.
		bz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				bz.setCursorVisible(hasFocus);
				if(!hasFocus){
					DataService.getService().setStudentBz(appLike.getToken(), student.getId(), bz.getText().toString());					
				}
			}
		});
		requestData();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
	
		// Report of the previous week: one week (in ms) before this Monday
		DataService.getService().getStudentWeekReport(appLike.getToken(), TimeUtil.getMondayLong()-604800000L, studentId);

	}


	private void initBroadCast() {
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Each action string must match one of the actions added to the filter below, or
				// its broadcast never reaches this receiver.
				if("get_weekpaper".equals(action)){
					String weekPaper = intent.getStringExtra("weekPaper");
					dealWeekInfo(weekPaper);
				}else if("get_weekpaper_error".equals(action)){
					ToastUtil.showShort(context, R.string.dialog_content_network_err);
				}else if("get_user_info".equals(action)){
					String jsonString = intent.getStringExtra("get_user_info");
					responseData(jsonString);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("get_weekpaper");
		intentFilter.addAction("get_weekpaper_error");
		intentFilter.addAction("get_user_info");
		// From Android 13 an exported or not-exported flag is required for runtime receivers.
		// Not-exported limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, intentFilter);
		}
	}


	private void initView(View view) {
		view.findViewById(R.id.back).setOnClickListener(this);
		img = (CircleImage) view.findViewById(R.id.img);
		name = (TextView) view.findViewById(R.id.name);
		title = (TextView) view.findViewById(R.id.title);
		groupName = (TextView) view.findViewById(R.id.group_name);
		loginname = (TextView) view.findViewById(R.id.loginname);
		bz = (TextView) view.findViewById(R.id.bz);
		scoreLayout = (LinearLayout)view.findViewById(R.id.user_score_layout);
		scoreIV = (TextView)view.findViewById(R.id.user_score);
		
		
		lessWatchDuration = (TextView) view.findViewById(R.id.less_watch_duration_tv);
		lessWatchNums = (TextView) view.findViewById(R.id.less_watch_nums_tv);
		liveclassWatchDuration = (TextView) view.findViewById(R.id.liveclass_watch_duration_tv);
		liveclassWatchNum = (TextView) view.findViewById(R.id.liveclass_watch_num_tv);
		submitNum = (TextView) view.findViewById(R.id.submit_num_tv);
		unSubmitNum = (TextView) view.findViewById(R.id.unsubmit_num_tv);
		submitRate = (TextView) view.findViewById(R.id.submit_rate_tv);
		unSubmitRate = (TextView) view.findViewById(R.id.unsubmit_rate_tv);
		answerRead = (TextView) view.findViewById(R.id.answer_read_tv);
		askNums = (TextView) view.findViewById(R.id.ask_nums_tv);
	}
	private void dealWeekInfo(String weekPaper) {
		JSONObject jb;
		try {
			jb = new JSONObject(weekPaper);
			// optInt defaults to 0 here, so a reply with no "code" field counts as success.
			// responseData uses -1 as its default, so there a missing code counts as failure.
			if(jb.optInt("code")==0){
				JSONObject obj = jb.getJSONObject("obj");
				setWeekInfo(obj);
			}else{
				ToastUtil.showShort(context, R.string.dialog_content_network_err);
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed leaves the statistic views unchanged and shows no
			// message.
			e.printStackTrace();
		}
		
	}
	// Durations arrive in seconds and are shown as whole minutes; rates are fractions shown as percent
	private void setWeekInfo(JSONObject jb) {
		// The result is rounded up, so any partial minute counts as a whole one: 61 seconds gives
		// 61/60 ≈ 1.02, which becomes 2.
		lessWatchDuration.setText(String.valueOf((int)Math.ceil((jb.optInt("watchWk")/60.0f))));
		lessWatchNums.setText(String.valueOf(jb.optInt("watchWkCount")));
		askNums.setText(String.valueOf(jb.optInt("qaCount")));
		
		liveclassWatchDuration.setText(String.valueOf((int)Math.ceil(jb.optInt("lcSum")/60.0f)));
		liveclassWatchNum.setText(String.valueOf(jb.optInt("lcCountCy")));
		submitNum.setText(String.valueOf(jb.optInt("zyTjCount")));
		// The unsubmitted count is shown as its absolute value, so a negative value from the
		// server displays as positive.
		unSubmitNum.setText(String.valueOf(Math.abs(jb.optInt("zyWtjCount"))));
		// The percentage is truncated, not rounded: 0.456 gives 45.6, which shows as "45%". A
		// missing field makes optDouble return NaN, which the int cast turns into "0%".
		submitRate.setText((int)(jb.optDouble("zyTjjsl")*100)+"%");
		unSubmitRate.setText((int)(jb.optDouble("zyTjycl")*100)+"%");
		answerRead.setText((int)(jb.optDouble("zyDaydl")*100)+"%");

		
	}

	private void requestData(){
		
		// The reply arrives as a "get_user_info" broadcast and is handled by responseData.
		DataService.getService().getUserInfo(AppLike.getAppLike().getToken(), studentId, "student");
	}
	private void responseData(String jsonStr) {
		try {
			JSONObject  jsonOb = new JSONObject(jsonStr);
			int code = jsonOb.optInt( "code" , -1);
			if(code==0){
				JSONObject data = jsonOb.getJSONObject("obj");
				Gson entityGson = new Gson();
				// The "obj" object is turned back into a JSON string so Gson can map it onto
				// UserInfoStuEntity.
				UserInfoStuEntity userInfo = entityGson.fromJson(data.toString(), UserInfoStuEntity.class);
				setUserInfoData(userInfo);
			}else{
				ToastUtil.showShort(context, getString(R.string.dialog_content_network_err));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	
	private void setUserInfoData(UserInfoStuEntity userInfo) {
		// The score row is made visible only for a positive score. Otherwise it keeps whatever
		// visibility the layout gives it.
		if(userInfo.getScore()>0){
			scoreLayout.setVisibility(View.VISIBLE);
			scoreIV.setText(String.valueOf(userInfo.getScore()));
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			getActivity().finish();
		}
		
	}
	@Override
	public String getName() {
		return "学生详情";
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in initBroadCast, which runs in onCreateView. Once the view
		// is gone, broadcasts no longer reach views that have been destroyed.
		context.unregisterReceiver(receiver);
	}
}
