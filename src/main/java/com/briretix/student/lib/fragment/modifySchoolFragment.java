/*
 * Lets the user edit the school name in the teacher profile. The field is pre-filled from the
 * cached teacher login info. A non-empty trimmed value is sent as update type 2, and the result
 * returns as a broadcast. On success the cached info is updated and saved again as JSON; on
 * failure a toast is shown. The receiver lives from onCreateView to onDestroyView.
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

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import org.apache.log4j.Logger;

public class modifySchoolFragment extends BaseFragment implements View.OnClickListener {
    View view;
    Logger logger = Logger.getLogger(modifySchoolFragment.class);
    Context mContext;
    EditText school;
    BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_school, container, false);
        mContext = getActivity();
        school = (EditText) view.findViewById(R.id.tv_school);
        // Starts from the school held in the cached teacher info.
        school.setText(appLike.getTeaLoginInfo().getObj().getSchool());
        view.findViewById(R.id.save).setOnClickListener(this);
        initBroadCast();
        return view;
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A missing modifyType defaults to -1, which saveInfo ignores after the success
                // toast.
                if ("updata_user_info".equals(action)){
                    int modifyType = intent.getIntExtra("modifyType",-1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");
                    ToastUtil.showShort(mContext,getString(R.string.update_succ));
                    saveInfo(modifyType,modifyInfo);
                }else if ("updata_user_info_fail".equals(action)){
                    ToastUtil.showShort(mContext,getString(R.string.update_err));
                }
            }
        };
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("updata_user_info");
        ifilter.addAction("updata_user_info_fail");
        // From API 33 the receiver is not exported; below that, senders need
        // DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver,ifilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,ifilter,DataService.BROADCAST_PERMISSION,null);
        }
    }

    /**
     * 当修改信息成功后 存入sharedPre
     * @param modifyType
     * @param modifyInfo
     */
    public void saveInfo(int modifyType,String modifyInfo){
        // Only type 2 is handled. It sets the school on the cached teacher info and re-serialises
        // the whole object with Gson so later reads see it.
        switch (modifyType){
            case 2:
                TeacherInfoEntity teacherInfo = appLike.getTeaLoginInfo();
                teacherInfo.getObj().setSchool(modifyInfo);
                appLike.saveLoginInfo(new Gson().toJson(teacherInfo));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                String newSchool = school.getText().toString().trim();
                // Whitespace-only input trims to length 0 and only shows a toast. The save view is
                // never disabled, so each tap sends another request.
                if (newSchool.length() != 0) {
                    DataService.getService().updataUserInfo(appLike.getToken(),newSchool, 2);
                } else {
                    ToastUtil.showShort(mContext,getString(R.string.input_school_null));
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public String getName() {
        return "修改学校";
    }
}
