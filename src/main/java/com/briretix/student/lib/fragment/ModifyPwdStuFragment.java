/*
 * Password-change screen for a student: on save, it checks the old and new passwords locally and
 * then sends the new password's MD5 to DataService as update type 5. The outcome comes back by
 * broadcast: success with type 5 stores the returned value as the password MD5, sets the last
 * login org id to -1, shows a toast and closes the activity, and failure only shows a toast. The
 * receiver lives from onCreateView to onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.MD5;

/**
 * 修改密码 fragment
 */

public class ModifyPwdStuFragment extends BaseFragment implements View.OnClickListener {
    BroadcastReceiver receiver;
    Context mContext;
    EditText originEt;
    EditText newEt;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_stu_pwd_layout, container, false);
        mContext = getActivity();
        initView(view);
        initBroadCast();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.back_image).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        originEt = (EditText) view.findViewById(R.id.origin_pwd_et);
        newEt = (EditText) view.findViewById(R.id.new_pwd_et);

    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("updata_user_info".equals(action)) {
                    String info = intent.getStringExtra("modifyInfo");
                    // Only modifyType 5, the type that updataPwd sends, is handled; other types
                    // and the -1 default do nothing.
                    int type = intent.getIntExtra("modifyType", -1);
                    switch (type){
                        case 5:
                            ToastUtil.showShort(mContext, getString(R.string.update_succ));
                            // The modifyInfo extra is stored as the new password MD5, so later
                            // old-password checks compare against it.
                            appLike.setPwdMd5(info);
                            appLike.setLastLoginOrgid(-1);
                            getActivity().finish();
                            break;

                    }

                } else if ("updata_user_info_fail".equals(action)) {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("updata_user_info");
        filter.addAction("updata_user_info_fail");
        // On API 33 and up, the receiver is not exported; older versions require senders to hold
        // DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                getActivity().finish();
                break;
            case R.id.save:
                updataPwd();
                break;
        }

    }

    /**
     * 上传密码
     */
    private void updataPwd() {
        /**
         * 原密码正确性
         * 新密码长度不少于4位
         */
        String originPwdMd5 = MD5.getMD5(originEt.getText().toString());
        // The old password is checked by comparing its MD5 with the stored MD5, and is used as
        // typed, not trimmed.
        if (!appLike.getPwdMd5().equals(originPwdMd5)){
            MyToast.makeText(mContext, R.string.origin_pwd_err, Toast.LENGTH_LONG).show();
            return;
        }
        // The new password is trimmed before its length is checked and before hashing, so "  abcd
        // " counts as 4 characters and is accepted.
        String newPwd = newEt.getText().toString().trim();
        if (newPwd.length() < 4) {
            MyToast.makeText(mContext, R.string.pwd_length_err, Toast.LENGTH_LONG).show();
            return;
        }
        // Lengths from 4 to 20 inclusive pass; 21 or more shows the too-long message.
        if (newPwd.length() > 20){
            ToastUtil.showShort(mContext,R.string.pwd_length_err_long);
            return;
        }

        // Only the MD5 of the new password is sent, and the screen waits for the broadcast reply
        // before closing.
        DataService.getService().updataUserInfo(appLike.getToken(), MD5.getMD5(newPwd), 5);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }
}
