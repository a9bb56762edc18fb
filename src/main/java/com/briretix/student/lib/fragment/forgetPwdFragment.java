/*
 * Lets a user request a password reset by email. The username and email fields are filled from the
 * arguments, with the stored login name used when no username is given. Clicking the reset button
 * checks the email format before DataService sends the request. The answer comes back as a
 * "reset_pwd_by_email" broadcast, which parseResetResp turns into a success or an error dialog.
 * The receiver lives from onCreateView to onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.alertDialog;
import com.briretix.util.InputCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class forgetPwdFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    Context mContext;
    EditText username;
    EditText email;
    Button reset;
    BroadcastReceiver receiver;
    String emailInfo;
    String usernameText;
    int userType;
    /**
     * Argument keys; onCreateView reads the same strings as literals.
     */
    public static final String EXTRA_EMAIL = "user_email";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_USERTYPE = "user_type";

    @Override
    public String getName() {
        return "重置密码";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pwd, container, false);
        mContext = this.getActivity();
        email = (EditText) view.findViewById(R.id.email);
        username = (EditText) view.findViewById(R.id.username);
        reset = (Button) view.findViewById(R.id.reset_pwd);
        reset.setClickable(false);
        email.addTextChangedListener(this);
        username.addTextChangedListener(this);
        usernameText = getArguments().getString("username");
        emailInfo = getArguments().getString("user_email");
        userType = getArguments().getInt("user_type");
        // An empty or absent username argument falls back to the login name held by appLike.
        if(TextUtils.isEmpty(usernameText)) {
            usernameText = appLike.getLoginName();
        }
        // setText fires afterTextChanged, so the button's background and clickable state follow
        // the prefilled values before the user types anything.
        username.setText(usernameText);
        email.setText(emailInfo);
        view.findViewById(R.id.reset_pwd).setOnClickListener(this);
        initBroadCast();
        return view;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Calling equals on the constant also handles an intent that carries no action.
                if("reset_pwd_by_email".equals(action)) {
                    String result = intent.getStringExtra("resetResult");
                    parseResetResp(result);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("reset_pwd_by_email");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }

    private void parseResetResp(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);
            // The reset counts as done only when "code" is 0 and "obj" is true. A missing code
            // reads as -1 and a missing obj as false, and both lead to the error dialog. Text that
            // is not JSON shows no dialog at all.
            int code = resultObj.optInt("code", -1);
            boolean res = resultObj.optBoolean("obj", false);
            if(code == 0 && res) {
                alertDialog dialog = new alertDialog(getActivity(), R.string.dialog_default_title, R.string.dialog_content_reset_pwd_succ, R.string.ok);
                dialog.show();
            } else {
                alertDialog dialog = new alertDialog(getActivity(), R.string.dialog_default_title, R.string.dialog_content_reset_pwd_err, R.string.ok);
                dialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // The format check runs on the raw text. The request then sends the trimmed username and
        // email along with the user type from the arguments.
        if(!InputCheck.isEmail(email.getText().toString())) {
            Toast.makeText(getActivity(), R.string.input_email_hint, Toast.LENGTH_LONG).show();
        } else {
            DataService.getService().resetPwdByEmail(username.getText().toString().trim(), userType, email.getText().toString().trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields must be non-empty for the active background, and whitespace counts as
        // content. If either field is empty, the button switches to the disabled background.
        if(!TextUtils.isEmpty(email.getText().toString()) && !TextUtils.isEmpty(username.getText().toString())) {
            reset.setBackgroundResource(R.drawable.bt_bg);
            reset.setClickable(true);
        } else {
            reset.setBackgroundResource(R.drawable.bt_bg_d);
            reset.setClickable(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; each created view registers a fresh
        // receiver.
        mContext.unregisterReceiver(receiver);
    }
}
