/*
 * Shows the signed-in user's class groups in a list and lets the user open the join-group screen
 * or leave. Each time the fragment resumes it asks DataService for the groups. The reply arrives
 * later as a "get_group_by_teacher" broadcast. The receiver parses the JSON with ParseMyGroups and
 * hands the entries to the adapter. The receiver lives from onCreateView to onDestroyView, so
 * broadcasts are only handled while the views exist.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.myClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;

import java.util.ArrayList;
import java.util.List;

public class myClassFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    BroadcastReceiver receiver;
    List<TeacherGroupEntity> groupList;
    myClassAdapter adapter;
    TextView noClassTv;
    boolean destroy =false;
    @Override
    public void onDestroy() {
        destroy = true;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_my_class, container, false);
        // Kept so that registering and unregistering the receiver use the same activity context.
        mContext = getActivity();
        mView.findViewById(R.id.add).setOnClickListener(this);
        mView.findViewById(R.id.back).setOnClickListener(this);
        noClassTv = (TextView) mView.findViewById(R.id.no_data_tv);
        ListView listView = (ListView)mView.findViewById(R.id.list);
        adapter  = new myClassAdapter(getActivity());
        listView.setAdapter(adapter);

        // Registered after the adapter and noClassTv are set, because the receiver reads both.
        initBroadCast();
        return mView;
    }

    public void initBroadCast(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_group_by_teacher".equals(action)){
                    String result = intent.getStringExtra("groupByTeacher");
                    // An empty or missing extra leaves the list as it was, while a null parse
                    // result clears it to an empty list.
                    if (!TextUtils.isEmpty(result)){
                        List<TeacherGroupEntity> list = ParseMyGroups.parseJson(result,noClassTv,null,getActivity());
                        adapter.setData(list != null ? list : new ArrayList<TeacherGroupEntity>());
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_group_by_teacher");
        // From API 33 the receiver is registered as not exported; on older versions only senders
        // holding DataService.BROADCAST_PERMISSION reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,filter,DataService.BROADCAST_PERMISSION,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is requested again each time the fragment becomes
        // visible.
        loadDate();
    }

    private void loadDate(){

        int id = appLike.getBriretixUserId();
        String token = appLike.getToken();
        // Nothing is returned here; the groups come back through the broadcast handled in
        // initBroadCast.
        DataService.getService().getMyGroupsById(token, id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; each new view registers a fresh receiver,
        // so each one must be removed here.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add) {
            fragmentContainer.build(getActivity())
                    .putExtra("fragment_content_class", joinGroupFragment.class)
                    .putExtra("no_title_bar", true)
                    .start();
        } else if (id == R.id.back) {
            getActivity().finish();
        }
    }

    @Override
    public String getName() {
        return "我的班级";
    }
}
