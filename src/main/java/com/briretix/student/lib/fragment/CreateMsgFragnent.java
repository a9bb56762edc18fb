/*
 * Lets a teacher pick classes and send them one text message. Picking opens fragmentContainer with
 * the ids already chosen. The chosen list and the send result both come back as broadcasts to a
 * receiver that lives from onCreateView to onDestroyView. send checks the input, disables the send
 * button and calls DataService; parseSendResult turns the button back on and then either closes
 * the activity on success or shows an error.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师给选中的班级发消息
 */
public class CreateMsgFragnent extends BaseFragment implements View.OnClickListener {
    /**
     * Passed as the message type to sendMessage; the recipients are then the class ids from
     * getClassIds.
     */
    public static final int MSG_TYPE_GROUP = 1; // 发给班级

    Context mContext;
    TextView chooseClassTv;
    EditText contentEt;
    TextView sendTv;
    /**
     * Registered on mContext in onCreateView and unregistered in onDestroyView; both calls must
     * use the same context object.
     */
    BroadcastReceiver receiver;
    /**
     * Starts empty, so send refuses until a class list has arrived. Each "class_list_info"
     * broadcast replaces it whole rather than merging into it.
     */
    ArrayList<TeacherGroupEntity> classInfo = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_msg, container, false);
        mContext = getActivity();
        view.findViewById(R.id.finish).setOnClickListener(this);
        view.findViewById(R.id.rl_choose_class).setOnClickListener(this);
        chooseClassTv = (TextView) view.findViewById(R.id.choose_class_tv);
        contentEt = (EditText) view.findViewById(R.id.msg_content);
        sendTv = (TextView) view.findViewById(R.id.send);
        sendTv.setOnClickListener(this);
        initBroadCast();
        return view;
    }

    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("class_list_info".equals(action)) {
                    // The unchecked cast relies on the sender putting an ArrayList of
                    // TeacherGroupEntity under "classInfo".
                    classInfo = (ArrayList<TeacherGroupEntity>) intent.getSerializableExtra("classInfo");
                    showClassNames();
                } else if ("send_msg".equals(action)) {
                    parseSendResult(intent.getStringExtra("send_msg"));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("class_list_info");
        filter.addAction("send_msg");
        mContext.registerReceiver(receiver, filter);
    }

    private void showClassNames() {
        // Joins names with 、 in list order, so classes A and B give "A、B"; an empty list clears
        // the text.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < classInfo.size(); i++) {
            if (i > 0) {
                sb.append("、");
            }
            sb.append(classInfo.get(i).getGroupName());
        }
        chooseClassTv.setText(sb.toString());
    }

    /**
     * Built fresh from classInfo in list order on each call. send puts it in the request, and
     * onClick passes its JSON text to the chooser as the current selection.
     */
    private JSONArray getClassIds() {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < classInfo.size(); i++) {
            ids.put(classInfo.get(i).getId());
        }
        return ids;
    }

    private void parseSendResult(String data) {
        // Turned back on first, so success and failure both free the button that send disabled.
        sendTv.setEnabled(true);
        try {
            // optInt falls back to -1 when code is missing, so only an explicit 0 counts as
            // success. Any other code, and text that isn't a JSON object, ends at the error toast.
            if (new JSONObject(data).optInt("code", -1) == 0) {
                ToastUtil.showShort(mContext, R.string.send_msg_succ);
                getActivity().finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.showShort(mContext, R.string.send_error);
    }

    private void send() {
        String content = contentEt.getText().toString().trim();
        // Classes are checked before content, so when both are missing only the class warning
        // shows; trim makes text of only spaces count as empty.
        if (classInfo.size() == 0) {
            ToastUtil.showShort(mContext, R.string.send_class_empty);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort(mContext, R.string.send_msg_empty);
            return;
        }
        // Blocks repeat taps while the request is out; only parseSendResult turns the button back
        // on.
        sendTv.setEnabled(false);
        String fromName = appLike.getTeaLoginInfo().getObj().getName();
        DataService.getService().sendMessage(appLike.getToken(), MSG_TYPE_GROUP, getClassIds(), content, fromName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish) {
            getActivity().finish();
        } else if (id == R.id.rl_choose_class) {
            Intent intent = new Intent(getActivity(), fragmentContainer.class);
            intent.putExtra("fragment_content", "choose_class");
            intent.putExtra("no_title_bar", true);
            intent.putExtra("choose_class_id", getClassIds().toString());
            startActivity(intent);
        } else if (id == R.id.send) {
            send();
        }
    }

    @Override
    public String getName() {
        return "发送消息";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }
}
