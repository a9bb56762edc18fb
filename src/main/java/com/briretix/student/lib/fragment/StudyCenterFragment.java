/*
 * Shows a study center screen with four navigation buttons and two lists, recently browsed items
 * and collected items, that the user switches between and loads page by page. Each load goes
 * through DataService, and the fragment only reacts to the broadcasts its receiver handles. A
 * summary page is parsed into beans plus a JSON array of file ids, and a second detail request
 * then fills names and teachers into those beans by position. label chooses the visible list and
 * the one that refresh and scroll-to-bottom reload, while detail_label chooses which list a detail
 * reply fills. rw_i and ml_i are page counters shared by every request path, each incremented
 * right after the request that used it.
 */
package com.briretix.student.lib.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyCollectionAdapter;
import com.briretix.student.lib.adapter.RecentBrowseAdapter;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.InvalidDialog;
import com.briretix.student.lib.view.NavigButton;
import com.briretix.student.lib.view.StickyScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyCenterFragment extends BaseFragment implements View.OnClickListener {
    View view;
    Context context;
    ImageView image_schedule;
    NavigButton nb_course, nb_homework, nb_liveclass, nb_tutor;
    StickyScrollView nestedscrollview;
    /**
     * Created in onCreate and registered on the activity; the same instance must be passed to
     * unregisterReceiver in onDestroy.
     */
    BroadcastReceiver recv;
    TextView tv_recentwatch, tv_mycollection;
    RecyclerView rc_recentwatch, rc_mycollection;
    RelativeLayout rlTip;
    TextView tv2;
    /**
     * Besides the visible tab, this decides whether pull-to-refresh and the outer scroll-to-bottom
     * listener load recent items or collections.
     */
    int label = 0;//0,最近浏览；1，我的收藏；
    /**
     * Set to 0 or 1 just before each detail request; the detail success handler reads it to choose
     * which list to fill, so whichever list requested last wins.
     */
    private int detail_label = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecentBrowseAdapter adapter_recentWatch;
    private MyCollectionAdapter adapter_myCollection;

    /**
     * Beans from the most recently parsed page only; cleared and rebuilt per page, then copied
     * into rw_List for the adapter.
     */
    private List<RecentBrowseBean> list_recentbrowse = new ArrayList<>();
    /**
     * Same role as list_recentbrowse, for the collection tab; copied into mc_list by
     * compare_collection.
     */
    private List<CollectionBean> list_collection = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Every action in the filter below arrives here on the main thread and is matched by exact
        // string equality, so names here and in the filter must agree.
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast, even a badge update, ends the refresh spinner started in
                // onCreateView, the tab click or a pull.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                String action = intent.getAction();
                // The badge action strings double as keys for appLike.getShowNews in initView and
                // setShowNews in the check methods.
                if ("action show news less".equals(action)) {
                    nb_course.showNews(true);
                } else if ("action show news tutor".equals(action)) {
                    nb_tutor.showNews(true);
                } else if ("action show news ZY".equals(action)) {
                    nb_homework.showNews(true);
                } else if ("action show news liveclass".equals(action)) {
                    nb_liveclass.showNews(true);
                } else if ("sc_recent_browse_failed".equals(action)) {
                    Toast.makeText(context, "获取最近浏览信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_recent_browse_success".equals(action)) {
                    String data = intent.getStringExtra("data");
                    Log.e("最近浏览", String.valueOf(data));
                    // A missing extra means nothing is parsed; only the spinner is stopped.
                    if (data != null) {
                        parseRecentWatchData(data);
                    }
                } else if ("sc_get_my_collection_detail_failed".equals(action)) {
                    Toast.makeText(context, "获取信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_get_my_collection_detail_success".equals(action)) {
                    String detail = intent.getStringExtra("detail");
                    Log.e("最近浏览", String.valueOf(detail));
                    // One detail reply is shared by both lists; detail_label, set by the last
                    // summary parse, decides which beans get filled.
                    switch (detail_label) {
                        case 0:
                            try {
                                // Detail entry i is paired with bean i by position, so the reply
                                // must follow the order of the fileId array sent by getMessage.
                                // Example: 3 beans and 3 entries fill all three; a fourth entry
                                // makes list_recentbrowse.get(3) throw, and the catch keeps the
                                // first three filled.
                                JSONArray jsonArray = new JSONArray(detail);
                                int size = jsonArray.length();
                                if (size > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = (JSONObject) jsonArray.get(i);
                                        String name = jObject.getString("name");
                                        String teacher = jObject.getString("createdBy");
                                        RecentBrowseBean rb = list_recentbrowse.get(i);
                                        rb.setClassName(name);
                                        rb.setTeacher(teacher);
                                        list_recentbrowse.set(i, rb);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even after a parse failure, so the beans are shown with
                            // whatever fields were filled.
                            compare_recentbrowse();
                            break;
                        case 1:
                            try {
                                JSONArray jsonArray = new JSONArray(detail);
                                int size = jsonArray.length();
                                if (size > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jObject = (JSONObject) jsonArray.get(i);
                                        String name = jObject.getString("name");
                                        String teacher = jObject.getString("createdBy");
                                        int duration = jObject.getInt("duration");//课程时长
                                        // The value is discarded, but getString still throws when
                                        // _id is absent, which ends the loop through the catch
                                        // below.
                                        jObject.getString("_id");
                                        CollectionBean cb = list_collection.get(i);
                                        cb.setClass_name(name);
                                        cb.setClass_teacher(teacher);
                                        cb.setClass_duration(duration);
                                        list_collection.set(i, cb);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Shows the collection page whatever the parse above managed to fill.
                            compare_collection();
                            break;
                    }
                } else if ("sc_get_my_collection_failed".equals(action)) {
                    Toast.makeText(context, "获取收藏信息失败", Toast.LENGTH_SHORT).show();
                } else if ("sc_get_my_collection_success22".equals(action)) {
                    String data = intent.getStringExtra("data");
                    Log.e("学习中心", "收藏" + data);
                    if (data != null) {
                        parseMyCollectionData(data);
                    }
                } else if ("sc_cancel_collection_failed".equals(action)) {
                    Toast.makeText(context,"取消收藏失败",Toast.LENGTH_SHORT).show();
                } else if ("sc_cancel_collection_success".equals(action)) {
                    // The row removed is the one stored in clickPosition_collection when the
                    // cancel was requested.
                    cancel_collection_success();
                }
            }
        };
        // An action not added here never reaches onReceive, so every branch above needs a matching
        // entry.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action show news less");
        intentFilter.addAction("action show news tutor");
        intentFilter.addAction("action show news ZY");
        intentFilter.addAction("action show news liveclass");
        intentFilter.addAction("sc_recent_browse_failed");
        intentFilter.addAction("sc_recent_browse_success");
        intentFilter.addAction("sc_get_my_collection_detail_failed");
        intentFilter.addAction("sc_get_my_collection_failed");
        intentFilter.addAction("sc_get_my_collection_success22");
        intentFilter.addAction("sc_get_my_collection_detail_success");
        intentFilter.addAction("sc_cancel_collection_failed");
        intentFilter.addAction("sc_cancel_collection_success");
        // Registered in onCreate, before onCreateView, while onReceive relies on views that
        // initView assigns.
        getActivity().registerReceiver(recv, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so the activity reference from getActivity is still
        // valid.
        getActivity().unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        view = inflater.inflate(R.layout.layout_studycenter, container, false);
        initView(view);
        // The spinner stays on until the first broadcast arrives, since onReceive turns it off for
        // any action.
        swipeRefreshLayout.setRefreshing(true);
        // The first recent-browse page is requested after 500 ms with rw_i at 0, which then
        // becomes 1, so later loads ask for page 1 onward.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getBrowseData(rw_i);
                rw_i++;
            }
        }, 500);
        return view;
    }

    /**
     * Looks up all views, sets this fragment as click listener, hides buttons the app
     * configuration disables, restores saved badges and then builds both lists and the refresh
     * listener.
     */
    private void initView(View view) {
        image_schedule = (ImageView) view.findViewById(R.id.image_schedule);
        nb_course = (NavigButton) view.findViewById(R.id.nb_less_menu);
        nb_homework = (NavigButton) view.findViewById(R.id.nb_homework_menu);
        nb_liveclass = (NavigButton) view.findViewById(R.id.nb_nowclass_menu);
        nb_tutor = (NavigButton) view.findViewById(R.id.nb_tutor_menu);
        tv_recentwatch = (TextView) view.findViewById(R.id.tv_recentbrowse);
        tv_mycollection = (TextView) view.findViewById(R.id.tv_mycollection);
        rlTip = (RelativeLayout) view.findViewById(R.id.rlTip);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        rc_recentwatch = (RecyclerView) view.findViewById(R.id.rc_recentwatch);
        rc_mycollection = (RecyclerView) view.findViewById(R.id.rc_my_collection);
        nestedscrollview = (StickyScrollView) view.findViewById(R.id.nestedscrollview);
        image_schedule.setOnClickListener(this);
        nb_course.setOnClickListener(this);
        nb_homework.setOnClickListener(this);
        nb_liveclass.setOnClickListener(this);
        nb_tutor.setOnClickListener(this);
        tv_recentwatch.setOnClickListener(this);
        tv_mycollection.setOnClickListener(this);
        if (appLike.isDisableWk()){
            nb_course.setVisibility(View.GONE);
        }
        if (appLike.isDisableQa()) {
            nb_tutor.setVisibility(View.GONE);
        }
        if (appLike.isDisableLiveclass()) {
            nb_liveclass.setVisibility(View.GONE);
        }
        if (!appLike.getShowZY()) {
            nb_homework.setVisibility(View.GONE);
        }
        // Only three badges are restored from saved flags; the live class badge shows only when
        // its broadcast arrives while the fragment is alive.
        nb_course.showNews(this.appLike.getShowNews("action show news less"));
        nb_tutor.showNews(this.appLike.getShowNews("action show news tutor"));
        nb_homework.showNews(this.appLike.getShowNews("action show news ZY"));
        // Both list setups run before setRefresh, whose refresh callback uses the adapters they
        // create.
        initRecentWatch();
        initMyCollection();
        setRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Next recent-browse page to request; 0 also tells the tab click that no load has been made,
     * and it is reset to 0 by a refresh or an empty server reply.
     */
    private int rw_i = 0;

    /**
     * Requests one page of at most 10 recent items; option is the page counter, and the reply
     * comes back as a broadcast.
     */
    private void getBrowseData(int option) {
        String token = AppLike.getAppLike().getToken();
        int size = 10;
        DataService.getService().getRecentBrowse2(token, size, option);
    }

    /**
     * Next collection page to request, with the same rules as rw_i; 0 makes the collection tab
     * load on its next selection.
     */
    private int ml_i = 0;

    /**
     * Requests one page of at most 10 collected items, using the token from the AppLike singleton.
     */
    private void getCollectionData(int option) {
        String token = AppLike.getAppLike().getToken();
        int size = 10;
        DataService.getService().getMyCollection2(token, size, option);
    }

    /**
     * id is the collection record's _id from the bean, not its fileId.
     */
    private void cancelCollection(String token, String id) {
        DataService.getService().cancelCollection2(token,id);
    }

    /**
     * Unwraps the reply envelope: code 0 hands the "obj" string to initRecentWatchData, any other
     * code shows a network error toast, and malformed JSON is only logged. optInt gives 0 for a
     * missing code, so such a reply is treated as success.
     */
    private void parseRecentWatchData(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            int code = jObject.optInt("code");
            if (code == 0) {
                initRecentWatchData(jObject.optString("obj"));
            } else {
                ToastUtil.showNetErrorShort(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * File ids of the current page in list order, rebuilt per page and sent as the detail request
     * so replies can be paired by index.
     */
    private JSONArray myJsonArray_recentbrowse;

    /**
     * total 0 shows the empty tip, hides the list and resets rw_i; total above 0 rebuilds the bean
     * list and file id array, then requests details. A page with total above 0 and an empty list
     * clears the beans but sends no detail request, so the screen keeps its current rows.
     */
    private void initRecentWatchData(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            // getInt throws when total is missing, and the catch at the end abandons the whole
            // page.
            int total = jObject.getInt("total");
            if (total == 0) {
                rlTip.setVisibility(View.VISIBLE);
                tv2.setText(getResources().getString(R.string.empty_browse_tip2));
                rc_recentwatch.setVisibility(View.GONE);
                rw_i = 0;
            } else if (total > 0) {
                list_recentbrowse.clear();
                myJsonArray_recentbrowse = new JSONArray();
                String list = jObject.optString("list");
                JSONArray jsonArray = new JSONArray(list);
                int size = jsonArray.length();
                if (size > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject2 = (JSONObject) jsonArray.get(i);
                        // These keys are read with get methods, so a missing one throws, and the
                        // rest of the page is abandoned with no detail request even though earlier
                        // beans were already added.
                        String _id = jObject2.getString("_id");
                        String userid = jObject2.getString("userId");
                        String usertype = jObject2.getString("userType");
                        String fileid = jObject2.getString("fileId");
                        int validstate = jObject2.getInt("validState");
                        long createtime = jObject2.getLong("createTime");
                        int sourceway = jObject2.getInt("sourceWay");
                        // Optional keys default to "" or -1; the "" default matters because the
                        // click handler compares externalDirId with "" before adding the directory
                        // extra.
                        String externalmeetingid = jObject2.optString("externalMeetingId","");
                        int expiretime = jObject2.optInt("expireTime",-1);
                        String externalxfgid = jObject2.optString("externalXfgId","");
                        String externaldirid = jObject2.optString("externalDirId","");
                        int v = jObject2.getInt("__v");
                        RecentBrowseBean recentbrowsebean = new RecentBrowseBean();
                        recentbrowsebean.set_id(_id);
                        recentbrowsebean.setUserId(userid);
                        recentbrowsebean.setUserType(usertype);
                        recentbrowsebean.setFileId(fileid);
                        recentbrowsebean.setValidState(validstate);
                        recentbrowsebean.setCreateTime(createtime);
                        recentbrowsebean.setSourceWay(sourceway);
                        recentbrowsebean.setExternalMeetingId(externalmeetingid);
                        recentbrowsebean.setExpireTime(expiretime);
                        recentbrowsebean.setExternalXfgId(externalxfgid);
                        recentbrowsebean.setExternalDirId(externaldirid);
                        recentbrowsebean.set__v(v);
                        list_recentbrowse.add(recentbrowsebean);
                        myJsonArray_recentbrowse.put(fileid);
                    }
                    // Set before the request so the detail reply fills list_recentbrowse rather
                    // than the collection list.
                    detail_label = 0;
                    getMessage(myJsonArray_recentbrowse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file id array for either list; the reply goes to the detail branch of the
     * receiver, where detail_label decides its target.
     */
    private void getMessage(JSONArray jsonArray) {
        String token = appLike.getToken();
        DataService.getService().hasCollectionDetail2(token, jsonArray);
    }

    /**
     * A non-empty page hides the empty tip, refills rw_List with only this page's beans and passes
     * it to the adapter. An empty page while rows are on screen shows the load-over toast instead.
     */
    private void compare_recentbrowse() {
        if (list_recentbrowse.size() > 0) {
            if (rlTip.getVisibility() == View.VISIBLE) {
                rlTip.setVisibility(View.GONE);
                rc_recentwatch.setVisibility(View.VISIBLE);
            }
            rw_List.clear();
            rw_List.addAll(list_recentbrowse);
            adapter_recentWatch.setData(rw_List);
        } else if (list_recentbrowse.size() == 0) {
            if (rw_List.size() > 0) {
                ToastUtil.showShort(context, R.string.load_data_over);
            }
        }
    }

    /**
     * Same steps as compare_recentbrowse for mc_list, adapter_myCollection and the collection
     * list.
     */
    private void compare_collection() {
        if (list_collection.size() > 0) {
            if (rlTip.getVisibility() == View.VISIBLE) {
                rlTip.setVisibility(View.GONE);
                rc_mycollection.setVisibility(View.VISIBLE);
            }
            mc_list.clear();
            mc_list.addAll(list_collection);
            adapter_myCollection.setData(mc_list);
        } else if (list_collection.size() == 0) {
            if (mc_list.size() > 0) {
                ToastUtil.showShort(context, R.string.load_data_over);
            }
        }
    }

    /**
     * Same envelope rules as parseRecentWatchData, with a missing code again read as 0 and treated
     * as success.
     */
    private void parseMyCollectionData(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            int code = jObject.optInt("code");
            if (code == 0) {
                initMyCollectionData(jObject.optString("obj"));
            } else {
                ToastUtil.showNetErrorShort(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray myJsonArray_collection;

    /**
     * Mirrors initRecentWatchData: total 0 shows the collection empty tip and resets ml_i, and a
     * filled page builds CollectionBeans and file ids for the detail request.
     */
    private void initMyCollectionData(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            int total = jObject.getInt("total");
            if (total == 0) {
                rlTip.setVisibility(View.VISIBLE);
                tv2.setText(getResources().getString(R.string.empty_collection_tip));
                rc_mycollection.setVisibility(View.GONE);
                ml_i = 0;
            } else if (total > 0) {
                list_collection.clear();
                myJsonArray_collection = new JSONArray();
                String list = jObject.optString("list");
                JSONArray jsonArray = new JSONArray(list);
                int size = jsonArray.length();
                if (size > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject2 = (JSONObject) jsonArray.get(i);
                        String _id = jObject2.getString("_id");
                        String userid = jObject2.getString("userId");
                        String usertype = jObject2.getString("userType");
                        String fileid = jObject2.getString("fileId");
                        int validstate = jObject2.getInt("validState");
                        long createtime = jObject2.getLong("createTime");
                        int sourceway = jObject2.getInt("sourceWay");
                        String externalmeetingid = jObject2.optString("externalMeetingId","");
                        int expiretime = jObject2.optInt("expireTime",-1);
                        String externalxfgid = jObject2.optString("externalXfgId","");
                        String externaldirid = jObject2.optString("externalDirId","");
                        int v = jObject2.getInt("__v");
                        CollectionBean recentbrowsebean = new CollectionBean();
                        recentbrowsebean.set_id(_id);
                        recentbrowsebean.setUserId(userid);
                        recentbrowsebean.setUserType(usertype);
                        recentbrowsebean.setFileId(fileid);
                        recentbrowsebean.setValidState(validstate);
                        recentbrowsebean.setCreateTime(createtime);
                        recentbrowsebean.setSourceWay(sourceway);
                        recentbrowsebean.setExternalMeetingId(externalmeetingid);
                        recentbrowsebean.set__v(v);
                        recentbrowsebean.setExpireTime(expiretime);
                        recentbrowsebean.setExternalXfgId(externalxfgid);
                        recentbrowsebean.setExternalDirId(externaldirid);
                        list_collection.add(recentbrowsebean);
                        myJsonArray_collection.put(fileid);
                    }
                    // Routes the next detail reply to list_collection.
                    detail_label = 1;
                    getMessage(myJsonArray_collection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the Context stored in onCreate with the one given at attach time; the adapters
        // and dialogs use this field.
        this.context = context;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    Fragment f_less, f_liveclass, f_tutor, f_zy;

    /**
     * Navigation buttons open StudyCenterActivity with a fragment_content key and clear their
     * badge. The two tab labels switch lists and load the first page only if it was never loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_schedule:
                Intent intent = new Intent(getActivity(), fragmentContainer.class);
                intent.putExtra("fragment_content", "my_schedule");
                intent.putExtra("title", getString(R.string.schdule_calendar));
                startActivity(intent);
                break;
            case R.id.nb_less_menu:
                Intent intent_last = new Intent(getActivity(), StudyCenterActivity.class);
                intent_last.putExtra("fragment_content", "fragment_my_lesson");
                startActivity(intent_last);
                checkLess();
                break;
            case R.id.nb_homework_menu:
                Intent intentHomework = new Intent(getActivity(), StudyCenterActivity.class);
                intentHomework.putExtra("fragment_content", "fragment_my_homework");
                startActivity(intentHomework);
                checkHomework();
                break;
            case R.id.nb_nowclass_menu:
                Intent intentLiveClass = new Intent(getActivity(), StudyCenterActivity.class);
                intentLiveClass.putExtra("fragment_content", "fragment_my_liveclass");
                startActivity(intentLiveClass);
                checkLiveclass();
                break;
            case R.id.nb_tutor_menu:
                Intent intent_tutor = new Intent(getActivity(), StudyCenterActivity.class);
                intent_tutor.putExtra("fragment_content", "fragment_my_tutor");
                startActivity(intent_tutor);
                checkTutor();
                break;
            case R.id.tv_recentbrowse:
                // The tip is hidden on every tab tap, including a tap on the tab already shown.
                rlTip.setVisibility(View.GONE);
                if (label != 0) {
                    label = 0;
                    rc_recentwatch.setVisibility(View.VISIBLE);
                    rc_mycollection.setVisibility(View.GONE);
                    tv_recentwatch.setTextColor(Color.rgb(85, 85, 85));
                    tv_mycollection.setTextColor(Color.rgb(153, 153, 153));
                    // Returning to this tab reuses its rows unless rw_i is 0, which happens before
                    // any load or after an empty reply; unlike the collection branch, no spinner
                    // is started here.
                    if (rw_i == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getBrowseData(rw_i);
                                rw_i++;
                            }
                        }, 500);
                    }
                }
                break;
            case R.id.tv_mycollection:
                rlTip.setVisibility(View.GONE);
                if (label != 1) {
                    label = 1;
                    rc_recentwatch.setVisibility(View.GONE);
                    rc_mycollection.setVisibility(View.VISIBLE);
                    tv_mycollection.setTextColor(Color.rgb(85, 85, 85));
                    tv_recentwatch.setTextColor(Color.rgb(153, 153, 153));
                    // The spinner is shown here and is cleared by the first broadcast received.
                    if (ml_i==0) {
                        swipeRefreshLayout.setRefreshing(true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getCollectionData(ml_i);
                                ml_i++;
                            }
                        }, 500);
                    }
                }
                break;
        }
    }

    /**
     * Hides the fragment of every checked button, then leaves only the button whose id equals
     * checkedId checked. The matching f_ field must be non-null for each button that is checked
     * when this runs.
     */
    private void unCheckAll(int checkedId) {
        if (nb_course.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_less).commit();
        }
        if (nb_homework.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_zy).commit();
        }
        if (nb_tutor.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_tutor).commit();
        }
        if (nb_liveclass.getChecked()) {
            getFragmentManager().beginTransaction().hide(f_liveclass).commit();
        }
        nb_course.setChecked(checkedId == R.id.nb_less_menu);
        nb_homework.setChecked(checkedId == R.id.nb_homework_menu);
        nb_tutor.setChecked(checkedId == R.id.nb_tutor_menu);
        nb_liveclass.setChecked(checkedId == R.id.nb_nowclass_menu);
    }

    /**
     * Clears the badge on screen and in the saved flag, so initView does not show it again.
     */
    private void checkLess() {
        nb_course.showNews(false);
        AppLike.getAppLike().setShowNews("action show news less", false);
    }

    private void checkHomework() {
        nb_homework.showNews(false);
        AppLike.getAppLike().setShowNews("action show news ZY", false);
        // Stores the current time under a key built from "zyStamp" and the login name, so each
        // user gets a separate value.
        AppLike.getAppLike().getShared().edit().putLong("zyStamp" + appLike.getLoginName(), System.currentTimeMillis()).apply();
        if (nb_homework.getChecked()) {
        }
    }

    private void checkLiveclass() {
        nb_liveclass.showNews(false);
        AppLike.getAppLike().setShowNews("action show news liveclass", false);
        if (nb_liveclass.getChecked()) {
        }
    }

    private void checkTutor() {
        nb_tutor.showNews(false);
        AppLike.getAppLike().setShowNews("action show news tutor", false);
        if (nb_tutor.getChecked()) {
        }
    }

    /**
     * Backing list handed to the recent-browse adapter; compare_recentbrowse refills it and
     * refresh clears it.
     */
    private ArrayList<RecentBrowseBean> rw_List = new ArrayList<>();
    private LinearLayoutManager layoutManager_rw, layoutManager_mc;

    private void initRecentWatch() {
        adapter_recentWatch = new RecentBrowseAdapter(context);
        // Taps are ignored while refreshing or when position is past the adapter's list, which can
        // shrink after a refresh clears it.
        adapter_recentWatch.setListener(new RecentBrowseAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int clickType, View v) {
                if (swipeRefreshLayout.isRefreshing()) {
                    return;
                }
                if (position >= adapter_recentWatch.dataList.size()) {
                    return;
                }
                if (clickType == 0) {
                    Intent intent = new Intent();
                    RecentBrowseBean b = adapter_recentWatch.dataList.get(position);
                    // validState 1 opens the player with file id, title and type, adding the
                    // directory id only when it is non-empty; any other value shows the invalid
                    // dialog.
                    if (b.getValidState() == 1) {
                        intent.putExtra("P403_COMMON_FILE_ID", b.getFileId());
                        String title_recent = b.getClassName();
                        intent.putExtra("p403title", title_recent);
                        intent.putExtra("p403type", "1");
                        String externalDirId_recent = b.getExternalDirId();
                        if (!externalDirId_recent.equals("")) {
                            intent.putExtra("P403_COMMON_FILE_DIRID", externalDirId_recent);
                        }
                        WebWrapper.startP403Player(context, intent);
                    } else {
                        clickDialogIos();
                    }
                }
            }
        });
        // Uses the manager that tolerates IndexOutOfBoundsException during layout.
        layoutManager_rw = new SelfDefined_Manager(context);
        layoutManager_rw.setOrientation(LinearLayoutManager.VERTICAL);
        rc_recentwatch.setAdapter(adapter_recentWatch);
        rc_recentwatch.setLayoutManager(layoutManager_rw);
        rc_recentwatch.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager_rw.findLastVisibleItemPosition();
                RecyclerView lv = rc_recentwatch;
                // State 0 is the idle scroll state. When idle and the last visible row is the last
                // adapter row, the next page is requested after 200 ms. Example: 10 rows with the
                // last visible index 9 gives 9 + 1 == 10, so it loads.
                if (newState == 0) {
                    if (lastVisibleItem + 1 == adapter_recentWatch.getItemCount()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("最近浏览","加载");
                                getBrowseData(rw_i);
                                rw_i++;
                            }
                        }, 200);
                    }
                }
            }
        });
        // Bottom detection for the outer sticky scroll view, which holds both lists.
        nestedscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //是否滑动到底部
                if(scrollY == (v.getChildAt(0).getMeasuredHeight()-v.getMeasuredHeight())) {
                    // label picks which list's next page is requested; its counter is incremented
                    // after the call.
                    switch (label) {
                        case 0:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("学习中心","最近浏览加载");
                                    getBrowseData(rw_i);
                                    rw_i++;
                                }
                            },200);
                            break;
                        case 1:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("学习中心","我的收藏加载");
                                    getCollectionData(ml_i);
                                    ml_i++;
                                }
                            },200);
                            break;
                    }
                }
            }
        });
        layoutManager_rw.setSmoothScrollbarEnabled(true);
        layoutManager_rw.setAutoMeasureEnabled(true);
        // Nested scrolling is off, so the outer scroll view does the scrolling and its listener
        // above carries most load-more triggers.
        rc_recentwatch.setHasFixedSize(true);
        rc_recentwatch.setNestedScrollingEnabled(false);
    }

    private void initMyCollection() {
        adapter_myCollection = new MyCollectionAdapter(context);
        adapter_myCollection.setOnClickListener(new MyCollectionAdapter.OnClickListener() {
            @Override
            public void onMenuClick(int position) {
                // The position is kept until the cancel success broadcast so that
                // cancel_collection_success can remove the same row; a second cancel before the
                // reply overwrites it.
                clickPosition_collection = position;
                cancelCollection(appLike.getToken(), adapter_myCollection.getData().get(position).get_id());
            }

            @Override
            public void onContentClick(int position) {
                Intent intent = new Intent();
                CollectionBean b = adapter_myCollection.getData().get(position);
                // Same playback rule as the recent list: validState 1 starts the player, and
                // anything else shows the invalid dialog.
                if (b.getValidState() == 1) {
                    intent.putExtra("P403_COMMON_FILE_ID", b.getFileId());
                    String title_my = b.getClass_name();
                    intent.putExtra("p403title", title_my);
                    intent.putExtra("p403type", "1");
                    String externalDirId_my = b.getExternalDirId();
                    if (!externalDirId_my.equals("")) {
                        intent.putExtra("P403_COMMON_FILE_DIRID", externalDirId_my);
                    }
                    WebWrapper.startP403Player(context, intent);
                } else {
                    clickDialogIos();
                }
            }
        });
        layoutManager_mc = new SelfDefined_Manager(context);
        layoutManager_mc.setOrientation(LinearLayoutManager.VERTICAL);
        rc_mycollection.setAdapter(adapter_myCollection);
        // Touches are not split across children, so a multi-touch gesture goes to one row.
        rc_mycollection.setMotionEventSplittingEnabled(false);
        rc_mycollection.setLayoutManager(layoutManager_mc);
        layoutManager_mc.setSmoothScrollbarEnabled(true);
        layoutManager_mc.setAutoMeasureEnabled(true);
        rc_mycollection.setHasFixedSize(true);
        rc_mycollection.setNestedScrollingEnabled(false);
    }

    private void setRefresh() {
        // A pull blocks touches on both lists, then after 100 ms clears the visible tab's rows,
        // resets its counter to 0 and requests page 0, which leaves the counter at 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forbiddenScroll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (label) {
                            case 0:
                                rw_List.clear();
                                adapter_recentWatch.clearData();
                                rw_i = 0;
                                getBrowseData(rw_i);
                                rw_i++;
                                break;
                            case 1:
                                mc_list.clear();
                                adapter_myCollection.clearData();
                                ml_i = 0;
                                getCollectionData(ml_i);
                                ml_i++;
                                break;
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * Each listener consumes touches only while the spinner runs, so rows cannot be scrolled or
     * tapped mid-refresh; afterwards it returns false and events pass on. Calling this again
     * replaces the previous listeners.
     */
    private void forbiddenScroll() {
        rc_recentwatch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });
        rc_mycollection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefreshLayout.isRefreshing();
            }
        });
    }

    /**
     * Backing list handed to the collection adapter; refilled by compare_collection and cleared on
     * refresh.
     */
    private ArrayList<CollectionBean> mc_list = new ArrayList<>();
    int clickPosition_collection;

    /**
     * LinearLayoutManager whose layout pass logs an IndexOutOfBoundsException and abandons that
     * pass instead of letting the exception propagate.
     */
    class SelfDefined_Manager extends LinearLayoutManager {

        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            }catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirmation dialog, removes the row stored at clickPosition_collection from the
     * adapter's data and redraws; when no rows remain, the empty collection tip replaces the list.
     */
    private void cancel_collection_success() {
        AutoDismissDialog autoDismissDialog = new AutoDismissDialog(context,R.style.customDialog,R.layout.layout_cancel_collection);
        autoDismissDialog.setCanceledOnTouchOutside(true);
        autoDismissDialog.show();
        adapter_myCollection.getData().remove(clickPosition_collection);
        adapter_myCollection.notifyDataSetChanged();
        if (adapter_myCollection.getData().size()==0) {
            rlTip.setVisibility(View.VISIBLE);
            tv2.setText(getResources().getString(R.string.empty_collection_tip));
            rc_mycollection.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the invalid-item dialog; the OK view is looked up after show() and dismisses the
     * dialog when tapped.
     */
    public void clickDialogIos() {
        final InvalidDialog dialog = new InvalidDialog(context, R.style.customDialog, R.layout.layout_invalid);
        dialog.show();
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
