/*
 * Edits one field of the logged-in student's cached profile: name, phone, email, school or city.
 * The argument string picks the mode. The mode shows or hides the captcha and SMS-code rows and
 * pre-fills the text field from the cached login record. Save sends the value through DataService.
 * A broadcast receiver registered here handles the replies: it writes the new value into the
 * cached record, persists the record as JSON and closes the activity. In phone mode, an image
 * captcha must be entered before an SMS code can be requested, and a 60-second countdown locks the
 * request button after a successful request.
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
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.StudentInfoEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.InputCheck;
import com.briretix.util.BriretixProp;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoFragment extends BaseFragment implements View.OnClickListener {

    TextView saveTv;
    EditText modifyEt;
    RelativeLayout rlGetCode;
    EditText securityEt;
    TextView securityTv;
    Context mContext;
    RelativeLayout rlGetImageCode;
    EditText securityImageEt;
    ImageView codeImage;
    /**
     * Counts down 60 s in 1 s steps and shows whole seconds left, e.g. 42700 ms becomes 42700 /
     * 1000 = 42, shown as "42s". It is started only after a successful SMS-code request; when it
     * finishes it restores the label and makes the request row clickable again.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            securityTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            securityTv.setText(R.string.get_security_code);
            rlGetCode.setClickable(true);
        }
    };
    String fragmentInfo;
    /**
     * Each flag is set by sort() when fragmentInfo equals the matching title string. If nothing
     * matches, all flags stay false, no field is pre-filled, and tapping save does nothing.
     */
    private boolean isModifyName, isModifySchoool, isModifyEmail, isModifyAddress;
    private boolean isModifyPhone;
    /**
     * Action broadcast after a phone number has been bound successfully, so other screens can
     * react.
     */
    public static final String MODIFY_PHONE_SUCC = "modify_phone_succ";
    BroadcastReceiver receiver;
    /**
     * Values compared against the "code" field of the bind-phone reply in parseBindPhone.
     */
    public static final int WRONG_IMG_CODE = 1;
    public static final int WRONG_SMS_CODE = 2;
    public static final int MOBILE_ALREADY_EXISTS = 6;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_userinfo_layout, container, false);
        mContext = getActivity();
        // The fragment needs arguments, or getArguments() returns null here. A missing key gives
        // "", which matches no mode in sort().
        fragmentInfo = getArguments().getString("fragment_param_info", "");
        // The mode flags must be set before initView, which branches on them.
        sort();
        initView(view);
        initBroadcaset();
        return view;
    }

    /**
     * Compares the argument against localized title strings, so the caller must pass exactly one
     * of those resource texts.
     */
    private void sort() {
        if (fragmentInfo.equals(getString(R.string.modify_username))) {
            isModifyName = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_phone))) {
            isModifyPhone = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_email))) {
            isModifyEmail = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_school))) {
            isModifySchoool = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_address))) {
            isModifyAddress = true;
        }
    }

    private void initView(View view) {

        TextView titleTv = (TextView) view.findViewById(R.id.title_name);
        modifyEt = (EditText) view.findViewById(R.id.info_et);
        saveTv = (TextView) view.findViewById(R.id.save);
        saveTv.setOnClickListener(this);

        view.findViewById(R.id.back_image).setOnClickListener(this);
        rlGetCode = (RelativeLayout) view.findViewById(R.id.rl_get_security_code);
        securityEt = (EditText) view.findViewById(R.id.security_code_et);
        securityTv = (TextView) view.findViewById(R.id.security_code_tv);
        rlGetImageCode = (RelativeLayout) view.findViewById(R.id.rl_security_image_code);
        codeImage = (ImageView) view.findViewById(R.id.security_image_iv);
        securityImageEt = (EditText) view.findViewById(R.id.security_image_code_et);
        rlGetCode.setOnClickListener(this);
        codeImage.setOnClickListener(this);

        // The argument doubles as the screen title.
        if (!TextUtils.isEmpty(fragmentInfo)) {
            titleTv.setText(fragmentInfo);
        }
        // Reads from the same cached entity that saveInfo later mutates and persists.
        StudentInfoEntity.ObjBean obj = appLike.getStuLoginInfo().getObj();
        if (isModifyName) {
            modifyEt.setHint(R.string.input_name_hint_info);
            modifyEt.setText(obj.getName());
        }
        // Phone mode leaves the field empty, starts the save label grey, and loads a captcha at
        // once. The random query value makes every captcha URL distinct.
        if (isModifyPhone) {
            addTextWatcher();
            saveTv.setText(R.string.update);
            saveTv.setTextColor(mContext.getResources().getColor(R.color.deep_grey));
            rlGetCode.setVisibility(View.VISIBLE);
            rlGetImageCode.setVisibility(View.VISIBLE);
            modifyEt.setHint(R.string.input_phone_hint_info);
            getBitmap(BriretixProp.getThrift_server() + "briretix/servlet/randomCode?" + Math.random());
        }
        if (isModifyEmail) {
            modifyEt.setHint(R.string.input_email_hint_info);
            modifyEt.setText(obj.getEmail());
        }
        if (isModifySchoool) {
            modifyEt.setHint(R.string.input_school_hint_info);
            modifyEt.setText(obj.getSchool());
        }
        if (isModifyAddress) {
            modifyEt.setHint(R.string.input_address_hint_info);
            modifyEt.setText(obj.getCity());
        }
    }

    private void initBroadcaset() {
        // Dispatches on the action: a profile update, an update failure, an SMS-code request
        // result, or a phone-binding result.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("updata_user_info".equals(action)) {
                    // If the extra is missing, -1 reaches saveInfo, which changes no field but
                    // still persists the record and finishes the activity.
                    int modifyType = intent.getIntExtra("modifyType", -1);
                    String modifyInfo = intent.getStringExtra("modifyInfo");
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(modifyType, modifyInfo);
                } else if ("updata_user_info_fail".equals(action)) {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                } else if ("get_random_code".equals(action)) {
                    String randomCode = intent.getStringExtra("randomCode");
                    parseSecurityCode(randomCode);
                } else if ("bind_phone".equals(action)) {
                    String bindPhone = intent.getStringExtra("bindPhone");
                    parseBindPhone(bindPhone);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updata_user_info");
        intentFilter.addAction("updata_user_info_fail");
        intentFilter.addAction("get_random_code");
        intentFilter.addAction("bind_phone");
        // From Android 13 the receiver is registered as not exported. Older versions restrict
        // senders with the DataService broadcast permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, intentFilter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * The reply is JSON; "result" 0 means the SMS code was sent, and a missing field counts as -1,
     * i.e. failure. Unparseable text is only logged, so the button stays usable.
     */
    private void parseSecurityCode(String randomCode) {
        try {
            JSONObject jsonObject = new JSONObject(randomCode);
            int result = jsonObject.optInt("result", -1);
            if (result == 0) {
                rlGetCode.setClickable(false);
                timer.start();
            } else {
                ToastUtil.showShort(mContext, R.string.security_code_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 stores the typed number as the mobile (type 3), broadcasts MODIFY_PHONE_SUCC, shows a
     * toast and finishes. Codes 6 and 2 get specific messages. Any other code, including a missing
     * one (-1), gets the generic failure message.
     */
    private void parseBindPhone(String bindPhone) {
        try {
            JSONObject jsonObject = new JSONObject(bindPhone);
            int resultCode = jsonObject.optInt("code", -1);
            if (resultCode == 0) {
                // saveInfo itself also finishes the activity before the broadcast and toast below
                // run.
                saveInfo(3, modifyEt.getText().toString().trim());
                Intent intent = new Intent(MODIFY_PHONE_SUCC);
                mContext.sendBroadcast(intent);
                ToastUtil.showShort(mContext, R.string.modify_phone_succ);
                getActivity().finish();
            } else if (MOBILE_ALREADY_EXISTS == resultCode) {
                ToastUtil.showShort(mContext, R.string.modify_phone_fail_repeat);
            } else if (WRONG_SMS_CODE == resultCode) {
                ToastUtil.showShort(mContext, R.string.wrong_sms_code);
            } else {
                ToastUtil.showShort(mContext, R.string.modify_phone_fail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                getActivity().finish();
                break;
            case R.id.rl_get_security_code:
                // The request needs exactly 11 characters in the phone field plus a non-empty
                // captcha. The token, phone, the organization short name from the login record,
                // and the captcha text are sent together.
                final String s = modifyEt.getText().toString().trim();
                if (!TextUtils.isEmpty(s) && s.length() == 11) {
                    if (TextUtils.isEmpty(securityImageEt.getText().toString().trim())) {
                        ToastUtil.showShort(mContext, R.string.please_input_image_code);
                        return;
                    } else {
                        DataService.getService().getRandomCode(appLike.getToken(), s, appLike.getStuLoginInfo().getObj().getMyOrg().getShortName(), securityImageEt.getText().toString().trim());
                    }
                } else {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                }
                break;
            // Phone and email modes run their own validation. The chain below maps school, name
            // and address to update types 2, 0 and 6, the same codes saveInfo uses. In phone or
            // email mode the final else is reached, but none of its toasts apply.
            case R.id.save:
                if (isModifyPhone) {
                    updataPhone();
                }
                if (isModifyEmail) {
                    updataEmail();
                }
                if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifySchoool) {
                    updataUserInfo(modifyEt.getText().toString().trim(), 2);
                } else if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifyName) {
                    updataUserInfo(modifyEt.getText().toString().trim(), 0);
                } else if (!TextUtils.isEmpty(modifyEt.getText().toString()) && isModifyAddress) {
                    updataUserInfo(modifyEt.getText().toString().trim(), 6);
                } else {
                    if (isModifyName) {
                        ToastUtil.showShort(mContext, getString(R.string.input_real_name_null));
                    }
                    if (isModifySchoool) {
                        ToastUtil.showShort(mContext, getString(R.string.input_school_null));
                    }
                    if (isModifyAddress) {
                        ToastUtil.showShort(mContext, getString(R.string.input_address_null));
                    }
                }
                break;
            // Tapping the captcha image fetches a fresh one.
            case R.id.security_image_iv:
                getBitmap(BriretixProp.getThrift_server() + "briretix/servlet/randomCode?" + Math.random());
                break;
        }
    }

    /**
     * The callback casts the result to a Bitmap and posts it to the UI thread because the image
     * view may only be touched there. On failure nothing happens and the old image stays.
     */
    public void getBitmap(String url) {
        DataService.getService().getImageCode(url, new DataService.CallBack() {
            @Override
            public void onSuccess(Object object) {
                final Bitmap bitmap = (Bitmap) object;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        codeImage.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * When the record has no email, the phone field must be a valid number. When an email exists,
     * an empty field is still sent, e.g. email set and field blank gives bindPhone("").
     */
    private void updataPhone() {
        if (TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getEmail())) {
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, getString(R.string.input_phone_null));
                return;
            }
            if (!InputCheck.isPhone(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, mContext.getString(R.string.input_phone_hint_info));
            } else {
                bindPhone(modifyEt.getText().toString().trim());
            }
        } else if (!TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
            if (InputCheck.isPhone(modifyEt.getText().toString().trim())) {
                bindPhone(modifyEt.getText().toString().trim());
            } else {
                // The number is already known to be invalid here, so this check always passes.
                if (!InputCheck.isPhone(modifyEt.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, mContext.getString(R.string.input_phone_hint_info));
                }
            }
        } else {
            bindPhone(modifyEt.getText().toString().trim());
        }
    }

    /**
     * Sends the phone with the SMS code the user typed. The result arrives later as the
     * "bind_phone" broadcast.
     */
    private void bindPhone(String mobilePhone) {
        DataService.getService().bindPhone(appLike.getToken(), mobilePhone, securityEt.getText().toString().trim());
    }

    /**
     * Mirrors updataPhone: without a mobile on record, a valid email is required. With a mobile, a
     * blank field is submitted as type 1, e.g. mobile set and field empty gives updataUserInfo("",
     * 1).
     */
    private void updataEmail() {
        if (TextUtils.isEmpty(appLike.getStuLoginInfo().getObj().getMobile())) {
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, getString(R.string.input_email_null));
                return;
            }
            if (!InputCheck.isEmail(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, mContext.getString(R.string.input_email_hint_info));
            } else {
                updataUserInfo(modifyEt.getText().toString().trim(), 1);
            }
            return;
        }
        if (!TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
            if (InputCheck.isEmail(modifyEt.getText().toString().trim())) {
                updataUserInfo(modifyEt.getText().toString().trim(), 1);
            } else {
                if (!InputCheck.isEmail(modifyEt.getText().toString().trim())) {
                    ToastUtil.showShort(mContext, mContext.getString(R.string.input_email_hint_info));
                }
            }
        } else {
            updataUserInfo(modifyEt.getText().toString().trim(), 1);
        }
    }

    /**
     * Type codes: 0 name, 1 email, 2 school, 3 mobile, 6 city. Any other value changes nothing but
     * still re-serializes the whole record with Gson, saves it, and finishes the activity.
     */
    public void saveInfo(int type, String modifyInfo) {
        StudentInfoEntity stuLoginInfo = appLike.getStuLoginInfo();
        if (type == 1) {
            stuLoginInfo.getObj().setEmail(modifyInfo);
        } else if (type == 3) {
            stuLoginInfo.getObj().setMobile(modifyInfo);
        } else if (type == 0) {
            stuLoginInfo.getObj().setName(modifyInfo);
        } else if (type == 2) {
            stuLoginInfo.getObj().setSchool(modifyInfo);
        } else if (type == 6) {
            stuLoginInfo.getObj().setCity(modifyInfo);
        }
        appLike.saveLoginInfo(new Gson().toJson(stuLoginInfo));
        getActivity().finish();
    }

    /**
     * Only sends the request. The cached record changes when the "updata_user_info" broadcast
     * returns, via saveInfo.
     */
    public void updataUserInfo(String stringExtra, int type) {
        DataService.getService().updataUserInfo(appLike.getToken(), stringExtra, type);
    }

    /**
     * Only the SMS-code field is watched, so editing the phone field alone does not recolor the
     * save label. The color is a hint only; save stays clickable either way.
     */
    private void addTextWatcher() {
        securityEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(securityEt.getText().toString().trim()) && !TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                    saveTv.setTextColor(mContext.getResources().getColor(R.color.qa_unanswer));
                } else {
                    saveTv.setTextColor(mContext.getResources().getColor(R.color.deep_grey));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }

}
