/*
 * Lets the user change their password. The current password is checked locally against the stored
 * MD5 digest, the new one must have at least four characters, and its MD5 digest is sent as update
 * type 5. The result returns as an "updata_user_info" or "updata_user_info_fail" broadcast.
 * Success stores the new digest, sets the last organisation id to -1 and closes the activity;
 * failure re-enables the button that was disabled at submit time. An eye icon toggles whether the
 * new-password field shows its text.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;
import com.briretix.util.MD5;

import org.apache.log4j.Logger;

public class modifyPwdFragment extends BaseFragment implements View.OnClickListener {
    View view;
    Logger logger = Logger.getLogger(modifyPwdFragment.class);
    Context mContext;
    EditText pwd,npwd;
    ImageView iv_visible;
    /**
     * Visibility state of the new-password field; it starts hidden and flips on each tap of the
     * eye icon.
     */
    boolean visible = false;
    Button btn_pwd;
    BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        mContext = getActivity();
        pwd = (EditText) view.findViewById(R.id.pwd);
        npwd = (EditText) view.findViewById(R.id.npwd);
        iv_visible = (ImageView) view.findViewById(R.id.visible);
        iv_visible.setOnClickListener(this);
        btn_pwd = (Button) view.findViewById(R.id.update_pwd);
        btn_pwd.setOnClickListener(this);
        initBroadCast();
        return view;
    }

    private void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("updata_user_info".equals(action)){
                    // A missing modifyType defaults to -1, which saveInfo ignores, so only the
                    // toast appears.
                    int modifyType = intent.getIntExtra("modifyType",-1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");
                    ToastUtil.showShort(mContext,getString(R.string.update_succ));
                    saveInfo(modifyType,modifyInfo);
                }else if ("updata_user_info_fail".equals(action)){
                    // Re-enables the button that onClick disabled before sending, so the user can
                    // retry.
                    btn_pwd.setClickable(true);
                    ToastUtil.showShort(mContext,getString(R.string.updata_error));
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
        // Only type 5 is acted on; a success broadcast of any other type leaves the screen open.
        switch (modifyType){
            case 5:
                appLike.setPwdMd5(modifyInfo);
                appLike.setLastLoginOrgid(-1);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.visible:
                visible = !visible;
                // Hidden mode combines the text class with the password variation, while visible
                // mode sets the visible-password variation alone.
                npwd.setInputType(visible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                npwd.setSelection(npwd.length());
                iv_visible.setImageResource(visible ? R.drawable.pwd_visibility : R.drawable.pwd_gone);
                break;
            case R.id.update_pwd:
                // The typed old password is hashed and compared with the stored digest, so the
                // check is digest against digest.
                String mpwd = MD5.getMD5(pwd.getText().toString());
                if (!appLike.getPwdMd5().equals(mpwd)){
                    MyToast.makeText(getActivity(),R.string.origin_pwd_err,Toast.LENGTH_LONG).show();
                    return;
                }
                String newPwd = npwd.getText().toString();
                // Length is counted in characters before hashing; for example, "abc" (3) is
                // rejected and "abcd" (4) passes.
                if (newPwd.length()<4){
                    MyToast.makeText(getActivity(),R.string.pwd_length_err,Toast.LENGTH_LONG).show();
                    return;
                }
                // The button stays disabled until a reply arrives, so repeated taps send no
                // duplicate requests. Only the failure path re-enables it, because success closes
                // the activity.
                btn_pwd.setClickable(false);
                DataService.getService().updataUserInfo(appLike.getToken(),MD5.getMD5(newPwd), 5);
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
        return "修改密码";
    }
}
