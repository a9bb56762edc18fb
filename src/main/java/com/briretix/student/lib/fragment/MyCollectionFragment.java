/*
 * Shows the user's saved class recordings as a paged, pull-to-refresh list, and lets the user open
 * a valid entry in the player or remove it from the collection. Data arrives in two
 * broadcast-driven steps: a page request returns entries that initData parses into list, then
 * their file ids go to hasCollectionDetail, and the detail broadcast fills in name, teacher and
 * duration before compare copies list into dataList for the adapter. pageIndex and loading
 * coordinate scroll-to-end paging, and clickPosition ties a removal request to its success
 * broadcast.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.WebWrapper;
import com.briretix.student.lib.adapter.MyCollectionAdapter;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.AutoDismissDialog;
import com.briretix.student.lib.view.InvalidDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionFragment extends BaseFragment implements View.OnClickListener {

    Context mContext;
    private BroadcastReceiver receiver;
    private RecyclerView recycleViewCollection;//数据列表
    private MyCollectionAdapter adapter;
    /**
     * Copy handed to the adapter, refilled from list in compare.
     */
    private ArrayList<CollectionBean> dataList = new ArrayList<CollectionBean>();//数据集合
    private SwipeRefreshLayout refreshCollectionLayout;//刷新控件
    public LinearLayoutManager layoutManager;
    /**
     * Page number for the next scroll-triggered request; the first load and each refresh request
     * page 0, and refresh resets this to 1.
     */
    private int pageIndex = 1;
    /**
     * Set when a scroll-triggered page request starts and cleared by either list result broadcast,
     * so scrolling never starts a second page request while one is pending.
     */
    private boolean loading = false;
    /**
     * File ids of the last parsed page, sent together in one detail request.
     */
    private JSONArray myJsonArray;
    /**
     * Entries from the latest page response, in the same order as the ids sent for details, so
     * detail i can be written into entry i.
     */
    private List<CollectionBean> list = new ArrayList<>();//数据的集合
    private RelativeLayout rlRecordTip;//没有数据时才出现
    /**
     * Adapter position of the entry whose removal was requested; the success broadcast removes
     * this position.
     */
    int clickPosition;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_my_collection,container,false);
        mContext=getActivity();
        initView(view);
        initRecycleView();
        initReceiver();
        // The spinner shows at once, and the first request is posted 500 ms later; the receiver
        // hides the spinner when any of its broadcasts arrives.
        refreshCollectionLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getCollectionData(0);
            }
        }, 500);
        return view;
    }

    private void initView(View view) {
        recycleViewCollection = (RecyclerView) view.findViewById(R.id.recycleView_collection);
        // Stops touch events from being split across children, so a second finger cannot act on
        // another item at the same time.
        recycleViewCollection.setMotionEventSplittingEnabled(false);
        refreshCollectionLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_collection);
        rlRecordTip = (RelativeLayout) view.findViewById(R.id.rl_collection_tip);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Every handled broadcast ends the refresh spinner, success or failure.
                if (refreshCollectionLayout.isRefreshing()) {
                    refreshCollectionLayout.setRefreshing(false);
                }
                //获取收藏列表
                if ("get_my_collection_failed".equals(action)) {
                    loading = false;
                    // Undoes the increment made when the failed page was requested, never going
                    // below 1. Example: scrolling requests page 1 and pageIndex becomes 2; the
                    // failure brings it back to 1, so the next scroll asks for page 1 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    Toast.makeText(context, "获取收藏信息失败", Toast.LENGTH_SHORT).show();
                } else if ("get_my_collection_success22".equals(action)) {
                    loading = false;
                    String data = intent.getStringExtra("data");
                    // A missing data extra leaves loading cleared and the list unchanged.
                    if (data != null) {
                        parseData(data);
                    }
                   //获取收藏课堂详情
                } else if ("get_my_collection_detail_failed".equals(action)) {
                    Toast.makeText(context, "获取收藏信息失败", Toast.LENGTH_SHORT).show();
                } else if ("get_my_collection_detail_success".equals(action)) {
                    String detail = intent.getStringExtra("detail");
                    JSONArray jsonArray;
                    try {
                        // Each detail object i is written into list entry i, so the detail array
                        // is expected to match the order of the ids sent; a parse error or an
                        // index past the end of list is caught, and compare still runs with what
                        // was filled.
                        jsonArray = new JSONArray(detail);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String class_name = jsonObject.getString("name");
                                String class_teacher = jsonObject.getString("createdBy");
                                int class_time = jsonObject.getInt("duration");
                                jsonObject.getString("_id");
                                CollectionBean bean1 = list.get(i);
                                bean1.setClass_name(class_name);
                                bean1.setClass_teacher(class_teacher);
                                bean1.setClass_duration(class_time);
                                list.set(i, bean1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    compare();
                    //取消收藏
                } else if ("cancel_collection_failed".equals(action)) {
                    Toast.makeText(context, getResources().getString(R.string.can_collection_fail), Toast.LENGTH_SHORT).show();
                } else if ("cancel_collection_success".equals(action)) {
                    // Removes the entry recorded in clickPosition; when none remain, the
                    // empty-state tip replaces the list.
                    cancel_collection_success();
                    adapter.getData().remove(clickPosition);
                    adapter.notifyDataSetChanged();
                    if (adapter.getData().size() == 0) {
                        rlRecordTip.setVisibility(View.VISIBLE);
                        recycleViewCollection.setVisibility(View.GONE);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_my_collection_failed");
        filter.addAction("get_my_collection_success22");
        filter.addAction("get_my_collection_detail_failed");
        filter.addAction("get_my_collection_detail_success");
        filter.addAction("cancel_collection_failed");
        filter.addAction("cancel_collection_success");
        mContext.registerReceiver(receiver, filter);
    }


    /**
     * Response envelope: code 0 means the obj field holds the page payload for initData, any other
     * code shows a network error toast, and malformed JSON is only logged.
     */
    private void parseData(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 0) {
                String data = jsonObject.optString("obj");
                initData(data);

            } else {
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRecycleView() {
        adapter = new MyCollectionAdapter(mContext);
        adapter.setOnClickListener(new MyCollectionAdapter.OnClickListener() {
            @Override
            public void onMenuClick(int position) {
                Log.e("收藏","删除--"+position);
                clickPosition=position;
                // The position is stored before the request so the success broadcast knows which
                // row to drop.
                cancelCollection(appLike.getToken(),adapter.getData().get(clickPosition).get_id());
            }

            @Override
            public void onContentClick(int position) {
                Intent intent=new Intent();
                CollectionBean bean=adapter.getData().get(position);
                // Only entries with validState 1 open in the player; others show the invalid
                // dialog. externalDirId defaults to "" in initData, so the directory extra is
                // added only when the server sent a non-empty value.
                if(bean.getValidState()==1){
                    intent.putExtra("P403_COMMON_FILE_ID",bean.getFileId());
                    intent.putExtra("p403title",bean.getClass_name());
                    intent.putExtra("p403type","1");
                    String externalDirId = bean.getExternalDirId();
                    if (!externalDirId.equals("")) {
                        intent.putExtra("P403_COMMON_FILE_DIRID",externalDirId);
                    }
                    WebWrapper.startP403Player(mContext,intent);
                }else{
                    clickDialogIos();
                }
            }
        });
        // Uses the custom manager below so that layout errors from changing data are caught
        // instead of thrown.
        layoutManager = new SelfDefined_Manager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleViewCollection.setAdapter(adapter);
        recycleViewCollection.setLayoutManager(layoutManager);
        refreshCollectionLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks touches on the list while the refresh spinner is showing.
                forbiddenScroll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 100 ms every cached copy is cleared and page 0 is requested again,
                        // with pageIndex set to 1 for the next scroll.
                        list.clear();
                        dataList.clear();
                        adapter.clearData();
                        pageIndex = 1;
                        getCollectionData(0);
                    }
                }, 100);
            }
        });

        recycleViewCollection.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int endItem = layoutManager.findLastVisibleItemPosition();

                // A page loads only when scrolling stops with the last item visible and no page
                // request pending. Example: 10 items and last visible position 9 give 9 + 1 == 10,
                // which requests page pageIndex.
                if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE && ((endItem + 1) == adapter.getItemCount())) {
                   loading = true;
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           // The current pageIndex is requested, then incremented; the failure
                           // branch rolls the increment back.
                           getCollectionData(pageIndex);
                           pageIndex++;
                       }
                   },200);
                }
            }
        });
    }

    /**
     * 获取收藏信息
     * *
     */
    private void getCollectionData(int page_id) {
        // Page size is fixed at 10 entries.
        int per_id = 10;
        DataService.getService().getMyCollection(AppLike.getAppLike().getToken(), per_id, page_id);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /*禁止滚动*/
    private void forbiddenScroll() {
        // The listener consumes every touch while refreshing, so the list cannot scroll; once
        // refresh ends, touches pass through again.
        recycleViewCollection.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshCollectionLayout.isRefreshing()) {
                    return true;
                }


                return false;
            }
        });
    }

    /**
     * Parses one page payload: total 0 shows the empty tip, and a positive total rebuilds list
     * from the "list" array. Required fields use get*, so one missing field throws and drops the
     * whole page, while optional external ids default to "" and expireTime to -1. list is cleared
     * first, so it holds only the current page's entries.
     */
    private void initData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int pageTotal = jsonObject.getInt("total");
            if (pageTotal == 0) {
                rlRecordTip.setVisibility(View.VISIBLE);
                recycleViewCollection.setVisibility(View.GONE);
            } else if (pageTotal > 0) {
                String data = "";
                list.clear();
                myJsonArray = new JSONArray();
                data = jsonObject.optString("list");
                JSONArray jsonArr = new JSONArray(data);
                int len = jsonArr.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        JSONObject item = (JSONObject) jsonArr.get(i);
                        String _id = item.getString("_id");
                        String userId = item.getString("userId");
                        String userType = item.getString("userType");
                        String fileId = item.getString("fileId");
                        int validState = item.getInt("validState");
                        long createTime = item.getLong("createTime");
                        int sourceWay = item.getInt("sourceWay");
                        String externalMeetingId = item.optString("externalMeetingId", "");
                        int expireTime = item.optInt("expireTime", -1);
                        String externalXfgId = item.optString("externalXfgId", "");
                        String externalDirId = item.optString("externalDirId", "");
                        int v = item.getInt("__v");

                        CollectionBean bean = new CollectionBean();
                        bean.set_id(_id);
                        bean.setUserId(userId);
                        bean.setUserType(userType);
                        bean.setFileId(fileId);
                        bean.setValidState(validState);
                        bean.setCreateTime(createTime);
                        bean.setSourceWay(sourceWay);
                        bean.setExternalMeetingId(externalMeetingId);
                        bean.set__v(v);
                        bean.setExpireTime(expireTime);
                        bean.setExternalXfgId(externalXfgId);
                        bean.setExternalDirId(externalDirId);
                        list.add(bean);
                        myJsonArray.put(fileId);
                    }
                    // Details are requested only when the page has at least one entry; their
                    // broadcast then calls compare.
                    getMessage(myJsonArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据,刷新数据
     **/
    private void compare() {
        // With entries, the empty tip is hidden and the adapter gets dataList refilled from list;
        // with no new entries but earlier ones shown, a toast says there is no more data.
        if (list.size() > 0) {
            if (rlRecordTip.getVisibility() == View.VISIBLE) {
                rlRecordTip.setVisibility(View.GONE);
                recycleViewCollection.setVisibility(View.VISIBLE);
            }
            dataList.clear();
            dataList.addAll(list);
            Log.e("收藏","数量为--"+dataList.size());
            adapter.setData(dataList);
        } else if (list.size() == 0 && dataList.size() > 0) {
            ToastUtil.showShort(mContext, R.string.load_data_over);
        }
    }

    /**
     * 获取视频状态信息
     **/
    private void getMessage(JSONArray json) {
        // Sends the file ids of the whole current page in one request; the reply arrives as a
        // detail broadcast.
        DataService.getService().hasCollectionDetail(appLike.getToken(), json);
    }

    /**
     * 取消收藏
     **/
    private void cancelCollection(String token, String _id) {
        DataService.getService().cancelCollection(token, _id);
    }

    private void cancel_collection_success() {
        // Notice dialog shown after a successful removal, dismissible by tapping outside it.
        AutoDismissDialog autoDismissDialog = new AutoDismissDialog(mContext, R.style.customDialog, R.layout.layout_cancel_collection);
        autoDismissDialog.setCanceledOnTouchOutside(true);
        autoDismissDialog.show();
    }

    /**
     * Shown for entries whose validState is not 1; its ok button only dismisses it.
     */
    public void clickDialogIos() {
        final InvalidDialog dialog = new InvalidDialog(mContext, R.style.customDialog, R.layout.layout_invalid);
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(R.id.ok);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Catches IndexOutOfBoundsException thrown during onLayoutChildren and logs it, so that layout
     * pass is skipped instead of the exception propagating.
     */
    class SelfDefined_Manager extends LinearLayoutManager {
        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
    }
}
