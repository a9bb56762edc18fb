/*
 * A teacher's message screen that shows either the inbox or the outbox in one RecyclerView, with
 * two tabs to switch between them. No fetch method returns data: getReceiveMsg, getSendMsg and
 * getClassInfo only ask DataService to make a request. The results come back as broadcasts, which
 * the receiver parses into two cached lists and then hands to MessageAdapter. The isSendFragment
 * flag decides which list a resume or a del_msg broadcast reloads. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so those two calls must stay paired.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MessageAdapter;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMsgFragment extends BaseFragment implements View.OnClickListener {

    TextView createMsg;
    RelativeLayout rlReceive;
    RelativeLayout rlSend;
    ImageView imageFinish;
    RecyclerView recyclerView;
    Context mContext;
    MessageAdapter msgAdapter;
    BroadcastReceiver receiver;
    /**
     * Inbox cache, cleared and refilled on every get_receive_msg broadcast; tapping the receive
     * tab reuses it instead of refetching when it is non-empty.
     */
    List<MsgEntity> receivedMsgList = new ArrayList<>();
    /**
     * Outbox cache, with the same clear-and-refill and reuse rules as receivedMsgList, driven by
     * get_send_msg broadcasts.
     */
    List<MsgEntity> sendedMsgList = new ArrayList<>();
    /**
     * True while the outbox tab is selected; onResume and the del_msg broadcast read it to choose
     * which list to request again.
     */
    boolean isSendFragment = false;
    /**
     * Replaced whenever a non-empty groupByTeacher result arrives; onClick lets the user open the
     * create-message screen only while this holds at least one group.
     */
    List<TeacherGroupEntity> groupEntityList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_msg_layout, container, false);
        // mContext must be set before initView, because setAdapter and the receiver registration
        // both use it.
        mContext = getActivity();
        initView(view);
        initBroadCaset();
        // The groups request is sent only after the receiver is registered, so the
        // get_group_by_teacher reply can be caught.
        getClassInfo();
        return view;
    }

    public void initView(View view) {
        rlReceive = (RelativeLayout) view.findViewById(R.id.rl_receive_msg);
        rlSend = (RelativeLayout) view.findViewById(R.id.rl_send_msg);
        createMsg = (TextView) view.findViewById(R.id.create_msg);
        imageFinish = (ImageView) view.findViewById(R.id.finish);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        setAdapter();
        rlReceive.setOnClickListener(this);
        rlSend.setOnClickListener(this);
        createMsg.setOnClickListener(this);
        imageFinish.setOnClickListener(this);
        rlReceive.setBackgroundResource(R.drawable.msg_checked);
        initDelListener();
    }

    private void initBroadCaset() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action carries its payload in a differently named string extra, which is
                // routed to the matching parser.
                if ("get_receive_msg".equals(action)) {
                    String str = intent.getStringExtra("receivedMsg");
                    parseReceivedMsg(str);
                } else if ("get_send_msg".equals(action)) {
                    String str = intent.getStringExtra("sendMsg");
                    parseSendMsgData(str);
                } else if ("del_msg".equals(action)) {
                    // A deletion only reloads the list on the tab now showing; the other cached
                    // list keeps its old entries until it is fetched again.
                    if (isSendFragment) {
                        getSendMsg();
                    } else {
                        getReceiveMsg();
                    }
                } else if ("get_group_by_teacher".equals(intent.getAction())) {
                    String result = intent.getStringExtra("groupByTeacher");
                    if (!TextUtils.isEmpty(result)) {
                        groupEntityList = ParseMyGroups.parseJson(result, null, null, getActivity());
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_receive_msg");
        filter.addAction("del_msg");
        filter.addAction("get_send_msg");
        filter.addAction("get_group_by_teacher");
        // From Android 13 the receiver is marked not exported; on older versions only senders
        // holding DataService.BROADCAST_PERMISSION can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    private void initDelListener() {

    }

    public void setAdapter() {
        msgAdapter = new MessageAdapter(mContext);
        // The adapter gets the first value from Res.getScreenWH before any data is set.
        msgAdapter.setScreenWidth(Res.getScreenWH(getActivity())[0]);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(msgAdapter);
        // Requests the inbox at once, because the receive tab is the one selected by default in
        // initView.
        getReceiveMsg();
        msgAdapter.setClickListener(new MessageAdapter.ClickListener() {
            @Override
            public void ClickItem(String link, boolean islong, int position) {
                // An empty link means the item itself was tapped. The entry is serialized with
                // Gson and opened in fragmentContainer as the message_detail content.
                if (TextUtils.isEmpty(link)) {
                    // position indexes whatever list the adapter currently holds, which may be the
                    // inbox or the outbox.
                    MsgEntity msgEntity = msgAdapter.getData().get(position);
                    String itemJson = new Gson().toJson(msgEntity);
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "message_detail");
                    intent.putExtra("title", mContext.getResources().getString(R.string.msg_detail));
                    intent.putExtra("message_item", itemJson);
                    startActivity(intent);
                } else {
                    // A long press on a link does nothing; only a short press opens it.
                    if (!islong) {
                        parseUrl(link);
                    }
                }
            }
        });
    }

    public void getClassInfo() {
        // The user id and token come from appLike; the reply arrives as a get_group_by_teacher
        // broadcast.
        int userId = appLike.getBriretixUserId();
        String token = appLike.getToken();
        DataService.getService().getMyGroupsById(token, userId);
    }

    private void parseUrl(String link) {
        if (!TextUtils.isEmpty(link)) {
            if (link.startsWith("www")) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://" + link)));
            } else {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(link)));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the visible list each time the fragment resumes, such as on returning from the
        // detail or create screens.
        if (isSendFragment) {
            getSendMsg();
        } else {
            getReceiveMsg();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_msg:
                if (groupEntityList != null && groupEntityList.size() > 0) {
                    Intent intent = new Intent(getActivity(), fragmentContainer.class);
                    intent.putExtra("fragment_content", "create_msg");
                    intent.putExtra("no_title_bar", true);
                    startActivity(intent);
                } else {
                    MyToast.makeText(mContext, "你还没有可以发消息的班级哦,\n先去创建一个吧", MyToast.InfoType.Error).show();
                }
                break;
            case R.id.finish:
                getActivity().finish();
                break;
            case R.id.rl_receive_msg:
                rlReceive.setBackgroundResource(R.drawable.msg_checked);
                rlSend.setBackgroundResource(R.color.bdefault);
                isSendFragment = false;
                // A zero size triggers a fetch. An empty server result therefore leads to a new
                // request on every tap of this tab.
                if (receivedMsgList.size() == 0) {
                    getReceiveMsg();
                } else {
                    msgAdapter.setData(receivedMsgList);
                }
                break;
            case R.id.rl_send_msg:
                rlReceive.setBackgroundResource(R.color.bdefault);
                rlSend.setBackgroundResource(R.drawable.msg_checked);
                isSendFragment = true;
                if (sendedMsgList.size() == 0) {
                    getSendMsg();
                } else {
                    msgAdapter.setData(sendedMsgList);
                }
                break;
            default:
                break;
        }
    }

    public void getSendMsg() {
        String token = appLike.getToken();
        // The reply arrives as a get_send_msg broadcast and is handled by parseSendMsgData. The
        // numeric arguments are passed to DataService unchanged.
        DataService.getService().getOutBoxMessageIncByMaxId(token, 0, -1000);
    }

    public void getReceiveMsg() {
        String token = appLike.getToken();
        DataService.getService().getInBoxMessageIncByMaxId(token, 0, -1000);
    }

    private void parseReceivedMsg(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            // The list is cleared before the code is checked. A non-zero code leaves the cache
            // empty, but the adapter keeps showing its previous data because setData is not
            // called.
            receivedMsgList.clear();
            if (code == 0) {
                // A missing obj array throws JSONException, which lands in the catch below and
                // shows the same network error toast.
                JSONArray array = jsonObject.getJSONArray("obj");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    MsgEntity msgEntity = gson.fromJson(array.get(i).toString(), MsgEntity.class);
                    receivedMsgList.add(msgEntity);
                }
                if (receivedMsgList.size() > 0) {
                    // Stores the id of the first entry under "teacherMsgId" joined with the login
                    // name; for login "t1" the key is "teacherMsgIdt1". Nothing is saved when the
                    // list is empty.
                    appLike.getShared().edit().putLong("teacherMsgId" + appLike.getLoginName(), receivedMsgList.get(0).getId()).apply();
                }
                msgAdapter.setData(receivedMsgList);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }
    }

    private void parseSendMsgData(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code", -1);
            // Cleared before the code check, as in parseReceivedMsg, so a failed reply empties the
            // outbox cache but not the screen.
            sendedMsgList.clear();
            if (code == 0) {
                JSONArray array = jsonObject.getJSONArray("obj");
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = new Gson();
                    MsgEntity msgEntity = gson.fromJson(array.get(i).toString(), MsgEntity.class);
                    sendedMsgList.add(msgEntity);
                }
                msgAdapter.setData(sendedMsgList);
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here balances the registerReceiver call made in onCreateView. A recreated
        // view registers a new receiver instance.
        mContext.unregisterReceiver(receiver);
    }
}
