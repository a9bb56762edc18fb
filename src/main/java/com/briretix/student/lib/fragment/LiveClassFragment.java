/*
 * Lists the student's live classes that have not yet ended and opens the chosen one in a web-based
 * classroom screen. Data arrives in stages by broadcast: getData asks DataService for classes
 * since 24 hours ago, parseLiveClass filters them to task ids and asks for their details, and
 * parseLiveClassInfo stores the details and hands ids and details to the adapter through setData.
 * A click stores the chosen class in selectedLiveInfoEntity and asks for teacher names, and
 * parseTeacherInfo then passes the reply to startPlay, which builds the classroom URL. While the
 * fragment is resumed, a self-reposting runnable redraws the list every 3 seconds.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.adapter.LiveClassAdapter;
import com.briretix.student.lib.model.LiveClassEntity;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.TeacherEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassFragment extends BaseFragment implements View.OnClickListener {
    Context mContext;
    Logger logger = Logger.getLogger(LiveClassFragment.class);
    BroadcastReceiver receiver;
    RecyclerView recycleView;
    SwipeRefreshLayout refreshLayout;
    private LiveClassAdapter liveClassAdapter;
    /**
     * Ids of the classes currently shown, in display order; the adapter's click position indexes
     * into this list.
     */
    private List<Integer> liveclassList = new ArrayList<>();
    Runnable runnable;
    /**
     * Class details keyed by id, filled by parseLiveClassInfo; entries are added or replaced and
     * are never removed here.
     */
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();
    public Handler handler = new Handler();
    RelativeLayout rlNoMessage;
    TextView totalNumTV;
    /**
     * Class whose teacher names were last requested; startPlay reads it and then sets it to null.
     */
    private LiveInfoEntity selectedLiveInfoEntity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("zh", "onCreateView: before LiveClassFragment");
        View view = inflater.inflate(R.layout.fragment_liveclass_layout, container, false);
        mContext = getActivity();
        initView(view);
        initRecycleView();
        // This only creates the polling runnable; onResume posts it for the first time.
        refreshDataContinue();
        initBroadCast();
        Log.d("zh", "onCreateView: LiveClassFragment");
        return view;
    }

    private void initView(View mView) {
        recycleView = (RecyclerView) mView.findViewById(R.id.recycleView);
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        rlNoMessage = (RelativeLayout) mView.findViewById(R.id.rl_no_message);
        totalNumTV = (TextView) mView.findViewById(R.id.header_total_count);
    }


    private void initBroadCast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("get_liveclass".equals(action)) {
                    Log.d("zh", "DataService.ACTION_GET_LIVECLASS");
                    String liveclassStr = intent.getStringExtra("liveclass");
                    parseLiveClass(liveclassStr);
                } else if ("get_liveinfo".equals(action)) {
                    String liveInfo = intent.getStringExtra("get_liveinfo");
                    parseLiveClassInfo(liveInfo);
                } else if ("get_teacher_name".equals(action)) {
                    String teacherInfo = intent.getStringExtra("getTeacherName");
                    parseTeacherInfo(teacherInfo);

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_liveclass");
        filter.addAction("get_liveinfo");
        filter.addAction("get_teacher_name");
        // On API 33 and up, the receiver is registered as not exported; older versions require
        // senders to hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }


    /**
     * 数据轮询
     */
    public void refreshDataContinue() {


        // The null check means repeated calls reuse one runnable, so onPause and onDestroyView can
        // remove it by reference.
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("zh", "refreshDataContinue");
                    // Each run redraws the adapter's rows and posts itself again after 3000 ms.
                    // After the first post (2000 ms after onResume), it redraws at 2, 5, 8 seconds
                    // and so on, until removeCallbacks stops it.
                    liveClassAdapter.notifyDataSetChanged();
                    //每3秒刷新一次
                    handler.postDelayed(this, 3000);

                }
            };
        }


    }

    private void parseLiveClass(String liveClass) {
        try {
            JSONObject obj = new JSONObject(liveClass);
            if (obj.optInt("code", -1) == 0) {
                List<Integer> list = new ArrayList<>();
                JSONObject object = obj.getJSONObject("obj");
                JSONArray ary = object.getJSONArray("list");

                for (int i = 0; i < ary.length(); i++) {
                    JSONObject curObj = (JSONObject) ary.get(i);

                    LiveClassEntity liveClassEntity = new Gson().fromJson(curObj.toString(), LiveClassEntity.class);
                    //只保留尚未结束的课程，taskGen 为 3 的需在今天或之前开始
                    if (liveClassEntity.getTaskGen() != 3 || TimeUtil.isTodayAndBefore(liveClassEntity.getBeginTime())) {
                        if (liveClassEntity.getEndTime() >= new Date().getTime()) {
                            list.add(liveClassEntity.getTaskId());

                        }

                    }
                }
                // The new ids replace the old list at once, but when the list is not empty the
                // screen is not updated until the details reply reaches parseLiveClassInfo and
                // calls setData.
                liveclassList = list;
                if (list.size() > 0) {
                    DataService.getService().getLiveInfo(appLike.getToken(), list);
                } else {
                    // An empty result skips the details request and updates the screen directly,
                    // which shows the no-message layout and a count of 0.
                    liveclassList.clear();
                    setData();
                }

            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {

            e.printStackTrace();


        }
    }

    private void parseLiveClassInfo(String liveclassInfo) {
        try {

            JSONObject obj = new JSONObject(liveclassInfo);
            if (obj.optInt("code", -1) == 0) {
                JSONArray ary = obj.getJSONArray("obj");
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject curObj = (JSONObject) ary.get(i);

                    LiveInfoEntity liveinfo = new Gson().fromJson(curObj.toString(), LiveInfoEntity.class);
                    // Entries are keyed by the detail id, and the adapter and click handler look
                    // them up with the task ids from liveclassList.
                    liveClassMap.put(liveinfo.getId(), liveinfo);

                }
                setData();
            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {

            e.printStackTrace();


        }

    }


    /**
     * 解析老师信息并进入直播
     */

    private void parseTeacherInfo(String teacherInfo) {
        try {

            JSONObject obj = new JSONObject(teacherInfo);
            if (obj.optInt("code", -1) == 0) {
                List<TeacherEntity> list = new ArrayList<>();
                JSONArray ary = obj.getJSONArray("obj");
                for (int i = 0; i < ary.length(); i++) {
                    JSONObject curObj = (JSONObject) ary.get(i);

                    TeacherEntity teacherEntity = new Gson().fromJson(curObj.toString(), TeacherEntity.class);
                    list.add(teacherEntity);

                }

                // Only replies with one or two teachers open the classroom. One entry is used as
                // the teacher; with two, the first is the teacher and the second the assistant.
                // Any other count starts nothing.
                if (list.size() == 1) {
                    startPlay(list.get(0));
                } else if (list.size() == 2) {
                    startPlay(list.get(0), list.get(1));
                }

            } else {
                ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err));
            }
        } catch (JSONException e) {

            e.printStackTrace();


        }

    }

    private void getData() {
        // Subtracts 86,400,000 ms (one day) from the current time, so classes beginning in the
        // last 24 hours are also requested.
        long yesterday = new Date().getTime() - (3600L * 24 * 1000);
        DataService.getService().getLiveClass(appLike.getToken(), yesterday);
    }

    private void setData() {
        Log.d("zh", "setData:");
        // The count text is set before the adapter receives the data in the posted runnable.
        totalNumTV.setText(liveclassList.size() + "");
        getActivity().runOnUiThread(new Runnable() {


            public void run() {
                if (liveclassList.size() == 0) {
                    rlNoMessage.setVisibility(View.VISIBLE);
                } else {
                    rlNoMessage.setVisibility(View.GONE);
                }

                liveClassAdapter.configData(liveclassList, liveClassMap);
            }
        });


    }


    private void initRecycleView() {
        liveClassAdapter = new LiveClassAdapter(getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (recycleView.getRecycledViewPool() != null){
            // Keeps up to 10 recycled row views of view type 0 in the pool.
            recycleView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        }
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(liveClassAdapter);
        liveClassAdapter.setListener(new LiveClassAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position, long value) {
                // Guards against a stale click position after the list has shrunk, for example
                // when it was cleared by pull-to-refresh.
                if (position >= liveclassList.size()) {
                    return;
                }
                Integer liveClassId = liveclassList.get(position);
                LiveInfoEntity liveInfoEntity = liveClassMap.get(liveClassId);
                // A missing entry means the details for this id have not arrived yet, so the click
                // is ignored.
                if (liveInfoEntity == null) {
                    return;
                }
                // Uses the end time from the stored details; a class that ended after the last
                // fetch triggers a fresh fetch and a toast, not a launch.
                if (liveInfoEntity.getEndTime() < System.currentTimeMillis()) {
                    //课程已结束，重新拉取列表
                    getData();
                    ToastUtil.showShort(mContext, R.string.liveclass_over);
                    return;
                }
                // The adapter supplies value; only 5 or less goes on to request teacher names, and
                // larger values just show the begin-time tip.
                if (value <= 5) {
                    selectedLiveInfoEntity = liveInfoEntity;
                    JSONArray teacherIds = new JSONArray();
                    teacherIds.put(liveInfoEntity.getTeacher());
                    // An assistant id of -100 is left out, so the request carries one id and the
                    // reply leads to the one-teacher startPlay.
                    if (liveInfoEntity.getAssistantId() != -100) {
                        teacherIds.put(liveInfoEntity.getAssistantId());
                    }
                    DataService.getService().getTeacherName(appLike.getToken(), teacherIds);
                } else {
                    ToastUtil.showShort(mContext, R.string.begin_time_tip);
                }
            }


        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 100 ms delay, clears the ids, requests the list again and hides the
                // spinner. The redrawn list comes later, through the broadcasts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        liveclassList.clear();
                        getData();
                        refreshLayout.setRefreshing(false);
                    }
                }, 100);

            }
        });
    }


    private void startPlay(TeacherEntity teacher) {
        // Takes the pending selection and clears it, so a second teacher reply cannot open the
        // same class again; with no selection, nothing opens.
        LiveInfoEntity liveInfo = selectedLiveInfoEntity;
        if (liveInfo == null) {
            return;
        }
        final int id = liveInfo.getId();
        selectedLiveInfoEntity = null;
        String clsinfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("myid", id);
            JSONArray array = new JSONArray();
            for (int i = 0; i < liveInfo.getGroupIds().size(); i++) {
                array.put(liveInfo.getGroupIds().get(i));
            }
            json.put("groupIds", array);
            JSONObject teacherObj = new JSONObject();
            teacherObj.put("loginName", teacher.getLoginName());
            teacherObj.put("avatarUrl", teacher.getAvatarUrl());
            teacherObj.put("name", teacher.getName());
            json.put("teacherObj", teacherObj);
            json.put("mediaType", liveInfo.getMediaType());
            json.put("ret", liveInfo.getEndTime());
            // The clsinfo JSON holds the class id, its group ids, the teacher's login name, avatar
            // and name, the media type, and the end time under "ret", URL-encoded as UTF-8. If
            // building it throws, the URL is still built with whatever clsinfo holds.
            clsinfo = URLEncoder.encode(json.toString(), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The classroom URL is the configured server plus a fixed path, and passes the encoded
        // token, clsinfo and user id as query parameters to upimeActivity.
        String url = BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom&token=" + appLike.getEncodeToken() + "&clsinfo=" + clsinfo +
                "&userid=" + appLike.getBriretixUserId();

        Intent intent = new Intent();
        intent.putExtra("liveclassUrl", url);
        intent.setClass(getActivity(), upimeActivity.class);
        startActivity(intent);

    }
    private void startPlay(TeacherEntity teacher1, TeacherEntity teacher2) {
        // Same as the one-teacher version, but the second entry from the reply is added under
        // "assistantObj".
        LiveInfoEntity liveInfo = selectedLiveInfoEntity;
        if (liveInfo == null) {
            return;
        }
        final int id = liveInfo.getId();
        selectedLiveInfoEntity = null;
        String clsinfo = "";
        try {
            JSONObject json = new JSONObject();
            json.put("myid", id);
            JSONArray array = new JSONArray();
            for (int i = 0; i < liveInfo.getGroupIds().size(); i++) {
                array.put(liveInfo.getGroupIds().get(i));
            }
            json.put("groupIds", array);
            JSONObject teacherObj = new JSONObject();
            teacherObj.put("loginName", teacher1.getLoginName());
            teacherObj.put("avatarUrl", teacher1.getAvatarUrl());
            teacherObj.put("name", teacher1.getName());
            json.put("teacherObj", teacherObj);

            JSONObject assistObj = new JSONObject();
            assistObj.put("loginName", teacher2.getLoginName());
            assistObj.put("avatarUrl", teacher2.getAvatarUrl());
            assistObj.put("name", teacher2.getName());
            json.put("assistantObj", assistObj);
            json.put("mediaType", liveInfo.getMediaType());
            json.put("ret", liveInfo.getEndTime());
            clsinfo = URLEncoder.encode(json.toString(), "utf-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = BriretixProp.getThrift_server() + "static/yxt/?appType=liveclassroom&token=" + appLike.getEncodeToken() + "&clsinfo=" + clsinfo +
                "&userid=" + appLike.getBriretixUserId();

        Intent intent = new Intent();
        intent.putExtra("liveclassUrl", url);
        intent.setClass(getActivity(), upimeActivity.class);
        startActivity(intent);

    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume fetches the list again and starts polling after 2 seconds; onPause stops the
        // polling.
        getData();
        handler.postDelayed(runnable, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
        // Removes the receiver that onCreateView registered, so each created view registers and
        // unregisters exactly once.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }


}
