/*
 * Lets a student join a class by invite code. Typing eight or more characters asks DataService to
 * look the code up. A "get group by code" broadcast then shows either the teacher and group name
 * with an active OK button, or an invalid notice with OK disabled. Pressing OK sends a join
 * request with the code reduced to capital letters, and a "join group" broadcast either closes the
 * activity or shows a failure toast. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it spans the whole fragment lifetime, and its handlers use the views created in
 * onCreateView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.R;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.view.MyToast;

import org.apache.log4j.Logger;

public class joinGroupFragment extends BaseFragment implements View.OnClickListener {

    TextView invalid, codesucc;
    EditText groupCode;
    BroadcastReceiver recv;
    View view;
    Context context;


    Logger logger = Logger.getLogger(joinGroupFragment.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("get group by code".equals(action)) {
                    // The response is read as a Serializable extra; code 0 means the code matched
                    // a group.
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");

                    if (resp.getCode() == 0) {
                        // 显示有效的数据
                        invalid.setVisibility(View.GONE);
                        codesucc.setVisibility(View.VISIBLE);



                        codesucc.setText(getString(R.string.group_code_succ,
                                        resp.getTeacherName(),
                                        resp.getGroupName()));

                        // Binding the click listener here is the only way OK becomes usable; every
                        // other path clears it.
                        view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info);
                        view.findViewById(R.id.ok).setOnClickListener(joinGroupFragment.this);

                    } else {
                        // 隐藏数据
                        codesucc.setVisibility(View.GONE);

                        invalid.setVisibility(View.VISIBLE);


                        // With the listener cleared, a tap on OK does nothing until a later lookup
                        // succeeds.
                        view.findViewById(R.id.ok).setOnClickListener(null);
                        view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);

                    }
                } else if ("join group".equals(action)) {
                    HttpResp httpResp = (HttpResp) intent.getSerializableExtra("data");
                    // Code 0 finishes the host activity; any other code keeps the screen open for
                    // another try.
                    if (httpResp.getCode() == 0) {
                        getActivity().finish();
                    } else {
                        MyToast.makeText(getActivity(), R.string.group_join_fail, Toast.LENGTH_LONG).show();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get group by code");
        filter.addAction("join group");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(recv, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(recv, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, using the host activity it was registered on.
        getActivity().unregisterReceiver(recv);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_join_group, container, false);

        view.findViewById(R.id.back).setOnClickListener(this);

        invalid = (TextView) view.findViewById(R.id.invalid);
        codesucc = (TextView) view.findViewById(R.id.succ);
        groupCode = (EditText) view.findViewById(R.id.group_code);
        groupCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = groupCode.getText().toString().trim();

                // Length is measured after trim, so "ab12cd34 " counts as 8 and triggers a lookup.
                // A shorter code hides both notices and disables OK.
                if (content.length() >= 8) {
                    DataService.getService().getGroupByCode(appLike.getToken(), content);
                } else {
                    invalid.setVisibility(View.GONE);
                    codesucc.setVisibility(View.GONE);


                    view.findViewById(R.id.ok).setBackgroundResource(R.drawable.bt_bg_user_info_d);

                    view.findViewById(R.id.ok).setOnClickListener(null);
                }

                // 对输入框字母大小写的处理
                if (!content.equals(content.toUpperCase())) {
                    groupCode.setText(content.toUpperCase());
                    // The cursor goes to the end of the new text, whose length equals the trimmed
                    // content.
                    groupCode.setSelection(content.length());
                }

            }
        });


        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.ok) {
            // The field holds uppercase text, but digits and other characters are dropped here
            // before the join request.
            String invitecCode = handleString(groupCode.getText().toString());
            DataService.getService().joinGroup(appLike.getToken(), invitecCode);
        }
    }

    /**
     * 处理输入的邀请码，只保留大写字母
     *
     */
    private String handleString(String msg) {
        StringBuilder code = new StringBuilder();
        // Inputs "", " ", "null" and "NULL" give an empty code. Otherwise each A–Z character is
        // kept in order, so "AB12 CD" becomes "ABCD".
        if (!msg.equals("") && !msg.equals(" ") && !msg.equals("null") && !msg.equals("NULL")) {
            char[] codes = msg.toCharArray();
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] >= 'A' && codes[i] <= 'Z') {
                    code.append(codes[i]);
                }
            }
        }
        return code.toString();
    }

    @Override
    public String getName() {
        return "加入班级";
    }

}
