/*
 * Shows the user's inbox messages in a vertical list and reacts to taps on them. Loading and
 * deleting go through DataService, and replies return as "get_receive_msg" and "del_msg"
 * broadcasts handled by a receiver tied to the view's lifetime; a successful delete triggers a
 * full reload. A long press offers a one-item delete dialog, and a plain tap opens the detail
 * screen. A tap on content looks for an embedded "<<!...!>>" JSON command, while a tap on a link
 * either jumps to a shop product or opens the link in a browser. After each successful load, the
 * first message's id is stored in shared preferences under a key built from the login name.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MessageAdapter;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.listDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class msgFragment extends BaseFragment {
    Context mContext;
    MessageAdapter msgAdapter;
    BroadcastReceiver receiver;
    /**
     * One list is reused for every load; it is cleared on each reply and handed to the adapter.
     */
    List<MsgEntity> msgList = new ArrayList<>();
    /**
     * Options for the delete dialog, created on first use and refilled with the single "delete"
     * entry each time.
     */
    List<String> contentList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_msg, container, false);
        mContext = getActivity();
        initView(mView);
        initReceiver();
        // The load is requested after the receiver is registered, so its reply broadcast can be
        // caught.
        loadData();
        return mView;
    }

    private void initView(View mView) {
        RecyclerView recycler = (RecyclerView) mView.findViewById(R.id.recycler);
        msgAdapter = new MessageAdapter(mContext);
        int[] wh = Res.getScreenWH(getActivity());
        // The first element of getScreenWH is passed to the adapter as the screen width.
        msgAdapter.setScreenWidth(wh[0]);
        LinearLayoutManager mRecyclerLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(mRecyclerLayoutManager);
        recycler.setAdapter(msgAdapter);
        msgAdapter.setClickListener(new MessageAdapter.ClickListener() {
            @Override
            public void ClickItem(String url, boolean isContent, int position) {
                // "longClick" is the url value that selects the delete dialog. It is checked
                // first, so a long press never reaches the detail or link branches.
                if (url.equals("longClick")) {
                    deleteMsg(msgAdapter.getData().get(position).getId());
                } else if (TextUtils.isEmpty(url) && !isContent) { //查看详情
                    MsgEntity entity = msgAdapter.getData().get(position);
                    String msgItem = new Gson().toJson(entity);
                    Intent mIntent = new Intent(getActivity(), fragmentContainer.class);
                    mIntent.putExtra("fragment_content", "message_detail");
                    mIntent.putExtra("title", mContext.getResources().getString(R.string.msg_detail));
                    mIntent.putExtra("message_item", msgItem);
                    startActivity(mIntent);
                } else if (isContent) {//解析
                    parseContent(msgAdapter.getData().get(position).getContent());
                } else {//解析url
                    parseUrl(url);
                }
            }
        });
    }

    /**
     * The id is captured as final so the dialog callback deletes the message that was
     * long-pressed.
     */
    private void deleteMsg(final long id) {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        final listDialog listDialog = new listDialog(mContext);
        contentList.add(getString(R.string.delete));
        listDialog.setData(contentList);
        listDialog.show();
        listDialog.setOnClickListener(new listDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // Index 0 is the only entry, "delete"; the dialog is dismissed whatever was
                // picked.
                if (which == 0) {
                    DataService.getService().delInBoxMessage(appLike.getToken(), id);
                }
                listDialog.dismiss();
            }
        });
    }

    private void parseContent(String content) {
        // Only the text between the first "<<!" and the following "!>>" is parsed. For example,
        // content "x<<![1,0,[\"42\"]]!>>" yields the array [1,0,["42"]]; type 1 then takes "42"
        // from the third element and opens that product.
        if (content.contains("<<!") && content.contains("!>>")) {
            try {
                String msg = content.split("<<!")[1].split("!>>")[0];
                JSONArray array = new JSONArray(msg);
                // A first element that is not an Integer throws on the cast, and like any other
                // error here it is printed and ignored.
                int type = (int) array.get(0);
                if (type == 1) {
                    JSONArray data = array.getJSONArray(2);
                    String id = data.get(0).toString();
                    navigateToShop(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 如果老师的登录信息appKey 与宣传链接里的appKey匹配 并且不是老师 那么跳转至商店界面并打开对应的宣传链接
     */
    private void parseUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String appKey = uri.getQueryParameter("appId"); //分校key
            String path = uri.getPath(); // /static/market/
            String idUrl = "";
            if (!TextUtils.isEmpty(uri.getFragment())) {//mall/detail/2
                String[] fragment = uri.getFragment().split("\\/");
                if (fragment.length > 2) {
                    idUrl = fragment[2];
                }
            }
            // Every condition must hold: market path, appId equal to the cached org id, a product
            // id, and a user who is not a teacher. Otherwise any non-empty url is opened directly.
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(idUrl) && path.equals("/static/market/")
                    && appKey.equals(appLike.getTeaLoginInfo().getObj().getOrg_id()) && !appLike.isTeacher()) {
                navigateToShop(idUrl);
            } else if (!TextUtils.isEmpty(url)) {//其他链接直接打开
                if (url.startsWith("www")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        } catch (Exception e) {
        }
    }

    private void navigateToShop(String idUrl) {
        // Passes the product id on in a "jump_shop" broadcast and then closes this screen.
        Intent intent = new Intent("jump_shop");
        intent.putExtra("productId", idUrl);
        mContext.sendBroadcast(intent);
        getActivity().finish();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_receive_msg".equals(action)) {
                    String msgData = intent.getStringExtra("receivedMsg");
                    parseMsgData(msgData);
                } else if ("del_msg".equals(action)) {
                    String delMsg = intent.getStringExtra("delMsg");
                    parseDelMsg(delMsg);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_receive_msg");
        filter.addAction("del_msg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    private void loadData() {
        // The arguments are a byte parsed from "0" and the int expression 0 - 1000, which
        // evaluates to -1000.
        DataService.getService().getInBoxMessageIncByMaxId(appLike.getToken(), Byte.parseByte(0 + ""), 0 - 1000);
    }

    private void parseMsgData(String msgData) {
        try {
            JSONObject obj = new JSONObject(msgData);
            int code = obj.optInt("code", -1);
            // The list is cleared before the code is checked, so even an error reply empties
            // msgList.
            msgList.clear();
            if (code == 0) {
                JSONArray array = obj.getJSONArray("obj");
                for (int i = 0; i < array.length(); i++) {
                    MsgEntity entity = new Gson().fromJson(array.get(i).toString(), MsgEntity.class);
                    msgList.add(entity);
                }
                msgAdapter.setData(msgList);
                if (msgList.size() > 0) {
                    // The key is "msgId" followed by the login name, so each account keeps its own
                    // value, and the stored id is that of the list's first element.
                    appLike.getShared().edit().putLong("msgId" + appLike.getLoginName(), msgList.get(0).getId()).apply();
                }
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            e.printStackTrace();
        }
    }

    private void parseDelMsg(String delMsg) {
        try {
            JSONObject obj = new JSONObject(delMsg);
            int code = obj.optInt("code", -1);
            if (code == 0) {
                // A successful delete reloads the whole list rather than removing the item
                // locally.
                loadData();
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initReceiver.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public String getName() {
        return "我的消息";
    }
}
