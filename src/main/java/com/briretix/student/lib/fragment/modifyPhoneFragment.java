/*
 * Lets the user replace their bound mobile number through a two-step check: an image captcha,
 * fetched on every resume or tap, must be filled in before an SMS code is requested, and the SMS
 * code and new number are then submitted together. Requests go out through DataService, and
 * replies come back later as broadcasts. A receiver registered in onCreateView and unregistered in
 * onDestroyView sends those replies to parseSecurityCode or parseBindPhone. A successful SMS
 * request locks the code button behind a 60-second countdown, and a shared text watcher colours
 * the save button by whether all three fields hold text.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.BriretixProp;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改电话
 */
public class modifyPhoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Value of the bind reply's "code" field meaning the SMS code was rejected; compared in
     * parseBindPhone.
     */
    public static final int WRONG_SMS_CODE = 2;
    /**
     * Value of the bind reply's "code" field meaning the new number is already bound elsewhere.
     */
    public static final int MOBILE_ALREADY_EXISTS = 6;
    View view;
    Logger logger = Logger.getLogger(modifyPhoneFragment.class);
    Context mContext;
    EditText phoneEt, securityCodeEt, securityImageEt;
    TextView saveTv, securityCodetv;
    ImageView securityImageIv;
    BroadcastReceiver receiver;
    /**
     * Counts one minute down in one-second ticks and shows the whole seconds left on the code
     * button; for example, with 42500 ms left, 42500 / 1000 gives 42 and the label reads "42s".
     * onFinish restores the label and the clickability that parseSecurityCode removed before
     * start().
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            securityCodetv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            securityCodetv.setText(R.string.get_security_code);
            securityCodetv.setClickable(true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_modify_phone,
                container, false);
        // The host activity serves as the context for registering the receiver, showing toasts and
        // reading colours.
        mContext = getActivity();
        initView(view);
        initBroadCast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads a new captcha each time the screen resumes, so the image matches the server's
        // current code.
        getBitmap();
    }

    private void initView(View mView) {
        ImageView back = (ImageView) mView.findViewById(R.id.back_image);
        phoneEt = (EditText) mView.findViewById(R.id.phone_et);
        saveTv = (TextView) mView.findViewById(R.id.save);
        securityImageEt = (EditText) mView.findViewById(R.id.security_image_code_et);
        securityImageIv = (ImageView) mView.findViewById(R.id.security_image_iv);
        securityCodetv = (TextView) mView.findViewById(R.id.security_code_tv);
        securityCodeEt = (EditText) mView.findViewById(R.id.security_code_et);
        back.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        securityImageIv.setOnClickListener(this);
        securityCodetv.setOnClickListener(this);
        // The watcher is attached only after all three fields are found, because updateSaveColor
        // reads all of them.
        addTextWatcher();
    }

    private void initBroadCast() {
        // Dispatches on the action, and each reply carries its JSON as a string extra.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_random_code".equals(action)) {
                    String randomCode = intent.getStringExtra("randomCode");
                    parseSecurityCode(randomCode);
                } else if ("bind_phone".equals(action)) {
                    String bindPhone = intent.getStringExtra("bindPhone");
                    parseBindPhone(bindPhone);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_random_code");
        filter.addAction("bind_phone");
        // From API 33 the receiver is registered as not exported; below that, only senders holding
        // DataService.BROADCAST_PERMISSION can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 当修改信息成功后 存入sharedPre
     *
     * @param modifyType
     * @param modifyInfo
     */
    public void saveInfo(int modifyType, String modifyInfo) {
        // Only type 3, the mobile number, is handled. It loads the cached teacher info, replaces
        // the mobile and re-serialises the whole object with Gson so later reads see the new
        // number.
        switch (modifyType) {
            case 3:
                TeacherInfoEntity teacherInfo = appLike.getTeaLoginInfo();
                teacherInfo.getObj().setMobile(modifyInfo);
                appLike.saveLoginInfo(new Gson().toJson(teacherInfo));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                getActivity().finish();
                break;
            case R.id.save:
                // Save does no local checks; the outcome is decided by the reply that
                // parseBindPhone handles.
                String phone = phoneEt.getText().toString().trim();
                bindPhone(phone);
                break;
            case R.id.security_code_tv:
                String mobile = phoneEt.getText().toString().trim();
                // Only the trimmed length is checked, which must be exactly 11 characters; the
                // characters themselves are not checked here.
                if (TextUtils.isEmpty(mobile) || mobile.length() != 11) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                // The image code is sent along with the SMS request, so it must be filled in
                // first.
                if (TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, R.string.please_input_image_code);
                    return;
                }
                // The reply arrives later as a "get_random_code" broadcast, and the button is
                // locked only once that reply reports success.
                DataService.getService().getRandomCode(appLike.getToken(),
                        mobile, appLike.getStuLoginInfo().getObj().getMyOrg().getShortName(),
                        securityImageEt.getText().toString().trim());
                break;
            case R.id.security_image_iv:
                getBitmap();
                break;
        }
    }

    private void bindPhone(String phone) {
        DataService.getService().bindPhone(appLike.getToken(),
                phone, securityCodeEt.getText().toString().trim());
    }

    /**
     * 获取图形验证码
     */
    public void getBitmap() {
        // Appending Math.random() makes every URL distinct, so a cached image is never reused.
        String url = BriretixProp.getThrift_server() + "briretix/servlet/randomCode?" + Math.random();
        DataService.getService().getImageCode(url, new DataService.CallBack() {
            @Override
            public void onSuccess(Object obj) {
                final Bitmap bit = (Bitmap) obj;
                // Moves onto the UI thread before touching the ImageView, since views may only be
                // changed there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        securityImageIv.setImageBitmap(bit);
                    }
                });
            }

            // A failed load leaves the previous image in place.
            @Override
            public void onFail(String msg) {

            }
        });
    }

    private void parseSecurityCode(String randomData) {
        try {
            JSONObject mJsonObject = new JSONObject(randomData);
            // A missing "result" field defaults to -1 and counts as failure; only 0 locks the
            // button and starts the countdown.
            int result = mJsonObject.optInt("result", -1);
            if (0 == result) {
                securityCodetv.setClickable(false);
                timer.start();
            } else {
                ToastUtil.showShort(mContext, R.string.security_code_error);
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, so no toast is shown and the button stays clickable.
            e.printStackTrace();
        }
    }

    private void parseBindPhone(String bindPhone) {
        try {
            JSONObject mJsonObject = new JSONObject(bindPhone);
            // This reply is read from "code", not "result". For example, 0 saves and closes, 6
            // shows the duplicate-number toast, 2 shows the wrong-SMS toast, and anything else,
            // including a missing field read as -1, shows the generic failure toast.
            int result = mJsonObject.optInt("code", -1);
            if (0 == result) {
                // The number is read from the field again when the reply arrives, so it is
                // whatever the field holds at that moment.
                saveInfo(3, phoneEt.getText().toString().trim());
                ToastUtil.showShort(mContext, R.string.modify_phone_succ);
                getActivity().finish();
            } else if (MOBILE_ALREADY_EXISTS == result) {
                ToastUtil.showShort(mContext, R.string.modify_phone_fail_repeat);
            } else if (WRONG_SMS_CODE == result) {
                ToastUtil.showShort(mContext, R.string.wrong_sms_code);
            } else {
                ToastUtil.showShort(mContext, R.string.modify_phone_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addTextWatcher() {
        // One watcher instance is shared by all three fields, and only afterTextChanged does any
        // work.
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveColor();
            }
        };
        securityCodeEt.addTextChangedListener(tw);
        phoneEt.addTextChangedListener(tw);
        securityImageEt.addTextChangedListener(tw);
    }

    private void updateSaveColor() {
        // Whitespace-only input counts as empty. The button is grey while any field is empty and
        // takes the highlight colour once all three have text; the colour alone does not block
        // clicks.
        if (TextUtils.isEmpty(securityCodeEt.getText().toString().trim()) ||
                TextUtils.isEmpty(phoneEt.getText().toString().trim()) ||
                TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
            saveTv.setTextColor(mContext.getResources().getColor(R.color.deep_grey));
        } else {
            saveTv.setTextColor(mContext.getResources().getColor(R.color.qa_unanswer));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView so the receiver does not outlive the view.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public String getName() {
        return "修改电话";
    }
}
