/*
 * Lets the user edit the email kept in the cached login info. The field is pre-filled from that
 * info, and the save button checks the text before asking DataService to update it with type 1.
 * The result comes back later as a broadcast. A receiver registered in onCreateView and
 * unregistered in onDestroyView handles it, and on success writes the new value into the cached
 * info as JSON.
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

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.InputCheck;

import org.apache.log4j.Logger;

public class modifyEmailFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    EditText email;
    BroadcastReceiver receiver;
    View view;
    Logger logger = Logger.getLogger(modifyEmailFragment.class);

    @Override
    public String getName() {
        return "修改邮箱";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_email, container, false);
        mContext = this.getActivity();
        email = (EditText) view.findViewById(R.id.email);
        // Assumes the cached login info and its inner object are present; either being null would
        // throw here.
        email.setText(appLike.getTeaLoginInfo().getObj().getEmail());
        view.findViewById(R.id.save).setOnClickListener(this);
        // Registered each time the view is created, and paired with the unregister in
        // onDestroyView so each view has exactly one live receiver.
        initBroadCast();
        return view;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if("updata_user_info".equals(action)) {
                    int modifyType = intent.getIntExtra("modifyType", -1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");

                    // The success toast appears for any modifyType, but saveInfo stores only type
                    // 1, so a missing extra (read as -1) stores nothing.
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(modifyType, modifyInfo);
                } else if("updata_user_info_fail".equals(action)) {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("updata_user_info");
        filter.addAction("updata_user_info_fail");

        // From API 33 the receiver is registered as not exported; older versions instead limit
        // senders to holders of DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    public void saveInfo(int modifyType, String modifyInfo) {
        // 1 is the email modify type
        if(modifyType == 1) {
            TeacherInfoEntity infoEntity = appLike.getTeaLoginInfo();
            infoEntity.getObj().setEmail(modifyInfo);
            // The whole entity is serialized again with Gson, so the saved login info keeps every
            // other field alongside the new email.
            appLike.saveLoginInfo(new Gson().toJson(infoEntity));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.save) {
            // Invalid input only shows a long toast and sends no request.
            if(!InputCheck.isEmail(email.getText().toString())) {
                MyToast.makeText(getActivity(), R.string.input_email_err, Toast.LENGTH_LONG).show();
            } else {
                DataService.getService().updataUserInfo(appLike.getToken(),
                        email.getText().toString().trim(),
                        1);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the context captured in onCreateView, the same one the receiver was registered on.
        mContext.unregisterReceiver(receiver);
    }
}
