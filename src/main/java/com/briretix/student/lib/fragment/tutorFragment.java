/*
 * Shows a student's paged list of question threads, with pull-to-refresh, load-more at the end of
 * the list, a per-row delete menu and a link to search. Requests go out through the `DataService`
 * singleton, and results come back later as broadcasts. Those broadcasts are caught by the
 * receiver registered in `onCreate` and unregistered in `onDestroy`. Pages build up in
 * `listEntities`, then `setNewData` copies them into `dataCopy` for the adapter. A successful hide
 * reloads as many rows as were shown, and teacher group replies fill a map the adapter reads.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ask;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.activity.qaDetail;
import com.briretix.student.lib.adapter.qaListAdapterNew;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.student.lib.view.searchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tutorFragment extends BaseFragment implements View.OnClickListener {
    PullToRefreshListView lv_qa;
    public static final String ACTION_REFRESH = "refresh";
    searchView _searchView;
    Logger logger = Logger.getLogger(tutorFragment.class);
    View view;
    TextView no_content;
    Context context;
    BroadcastReceiver recv;

    qaListAdapterNew adapterNew;
    List<QAListEntity> listEntities;
    /**
     * `setNewData` copies into this separate list rather than passing `listEntities`, so clearing
     * `listEntities` at the start of a reload leaves this list untouched until the next
     * `get_qa_list` reply.
     */
    List<QAListEntity> dataCopy = new ArrayList<>();
    /**
     * Keyed by group id as a string; each reply adds or replaces entries, and the code never
     * removes any.
     */
    HashMap<String,TeacherGroupEntity> groupEntityMap = new HashMap<>();
    /**
     * Set true when a load-more request is sent and set false when a `get_qa_list` reply is
     * handled, so scrolling to the end only issues one page request at a time.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on this activity context, and `onDestroy` unregisters it from
        // the same object.
        context = getActivity();
        listEntities = new ArrayList<QAListEntity>();
        initReciver();
    }

    private void initReciver(){
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A refresh broadcast restarts from offset 0 with a page of 10, after emptying the
                // accumulated list.
                if (ACTION_REFRESH.equals(action)){
                    listEntities.clear();
                    DataService.getService().getQaList(appLike.getToken(), 0, 10);
                }else if ("get_qa_list".equals(action)){
                    // Copies the service's latest page and appends it. After a clear, the page
                    // becomes the whole list; otherwise it extends the rows already shown.
                    final List list = new ArrayList<>(DataService.getService().dataNew);
                    listEntities.addAll(list);
                    setNewData(listEntities);
                    isLoading = false;
                }else if ("deal_qa_error_stu_list".equals(action)){
                    // Stops the pull-to-refresh spinner so the list does not stay in its loading
                    // state after a failed request.
                    lv_qa.onRefreshComplete();
                    ToastUtil.showShort(context,R.string.dialog_content_network_err);
                }else if ("hide_qa".equals(action)){
                    String hideQa = intent.getStringExtra("hideQa");
                    dealHideResp(hideQa);
                } else if ("get_group_by_teacher".equals(action)){
                    String groupByTeacher = intent.getStringExtra("groupByTeacher");
                    dealClassGroup(groupByTeacher);
                }
            }
        };
        // Must list every action tested in `onReceive`, or that branch never runs.
        IntentFilter filterNew = new IntentFilter();
        filterNew.addAction(ACTION_REFRESH);
        filterNew.addAction("get_qa_list");
        filterNew.addAction("deal_qa_error_stu_list");
        filterNew.addAction("hide_qa");
        filterNew.addAction("get_group_by_teacher");
        // From API 33, a runtime receiver must declare whether it is exported, and
        // `RECEIVER_NOT_EXPORTED` limits it to broadcasts from this app. Older versions require
        // senders to hold the service's broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(recv,filterNew,Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(recv,filterNew,DataService.BROADCAST_PERMISSION,null);
        }
    }

    private void setNewData(List<QAListEntity> list) {
        dataCopy.clear();
        dataCopy.addAll(list);
        adapterNew.setData(dataCopy);
        lv_qa.onRefreshComplete();

        // Shows the empty-list message only when the copied list has no rows.
        if (dataCopy.size()==0){
            no_content.setVisibility(View.VISIBLE);
        }else {
            no_content.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_tutor, container, false);
        no_content = (TextView) view.findViewById(R.id.tv_no_content);
        view.findViewById(R.id.tv_ask).setOnClickListener(this);
        view.findViewById(R.id.tutor_back).setOnClickListener(this);
        initAdapter();
        return view;
    }

    private void initAdapter() {
        lv_qa = (PullToRefreshListView) view.findViewById(R.id.lv_qa);
        adapterNew = new qaListAdapterNew(context);
        adapterNew.setListener(this);
        lv_qa.getRefreshableView().setAdapter(adapterNew);
        lv_qa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, qaDetail.class);
                // Subtracts one because the pull-to-refresh list places its header at position 0.
                // For example, tapping the first thread gives position 1, which maps to adapter
                // item 0.
                intent.putExtra("qa_list_detail", (Serializable) adapterNew.getItem(position-1));
                startActivity(intent);
                // Clears any search text once the detail screen has been opened.
                _searchView.clearText();
            }
        });
        lv_qa.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                logger.debug("refresh...");
                // Clears first so that the offset-0 reply replaces the list rather than appending
                // to it.
                listEntities.clear();
                DataService.getService().getQaList(appLike.getToken(), 0, 10);
            }
        });
        lv_qa.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (listEntities!=null && listEntities.size()>0){
                    // Derives the next offset from the rows shown, rounded up to a multiple of 10.
                    // For example, 23 rows gives ceil(2.3)=3 and offset 30, while 20 rows gives
                    // offset 20.
                    int i = (int)Math.ceil(adapterNew.getData().size()/10.0);

                    // The last item can stay visible and fire repeatedly, so a new request is sent
                    // only when none is pending.
                    if (!isLoading){
                        isLoading = true;
                        DataService.getService().getQaList(appLike.getToken(),i * 10, 10);
                    }
                }
            }
        });

        _searchView = (searchView) view.findViewById(R.id.search);
        _searchView.setOnClickListener(this);
    }

    /**
     * Runs on every resume, so returning from another screen reloads groups and resets the list to
     * its first page of 10.
     */
    private void getData() {
        listEntities.clear();
        DataService.getService().getMyGroupsById(appLike.getToken(),appLike.getBriretixUserId());
        DataService.getService().getQaList(appLike.getToken(), 0, 10);
    }

    private void dealHideResp(String resp){
        try {
            JSONObject jsonObject = new JSONObject(resp);
            int code = jsonObject.optInt("code",-1);
            if (code==0){
                listEntities.clear();

                // After a successful hide, reloads from offset 0 with a count of the rows shown,
                // rounded up to a multiple of 10. For example, 14 rows requests 20, which keeps
                // roughly the same depth of list.
                double i = adapterNew.getData().size()/10.0;
                i = Math.ceil(i);
                DataService.getService().getQaList(appLike.getToken(),0, (int) i * 10);
            }else {
                ToastUtil.showShort(context,R.string.dialog_content_network_err);
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only printed, and the list is left as it was.
            e.printStackTrace();
        }
    }

    private void dealClassGroup(String groupByTeacher){
        try {
            JSONObject jsonObject = new JSONObject(groupByTeacher);
            int code = jsonObject.optInt("code",-1);
            if (code==0){
                // Each element of `obj` is parsed by Gson into a `TeacherGroupEntity` and stored
                // under its id.
                JSONArray array = jsonObject.optJSONArray("obj");
                for (int i=0;i<array.length();i++){
                    TeacherGroupEntity entity = new Gson().fromJson(array.get(i).toString(),TeacherGroupEntity.class);
                    String key = String.valueOf(entity.getId());
                    groupEntityMap.put(key,entity);
                }
            }
            // Runs whether or not `code` was 0, so on an error reply the adapter gets the map as
            // earlier replies left it.
            adapterNew.setGroupData(groupEntityMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ask:
                startActivity(new Intent(context, ask.class));
                break;
            case R.id.tutor_back:
                getActivity().finish();
                break;
            // The delete entry in the row popup asks for confirmation before sending the hide
            // request.
            case R.id.delete:
                confirmDialog dialog = new confirmDialog(getActivity(),R.string.tip,R.string.dialog_del_tutor_confirm,R.string.ok,R.string.cancel);
                dialog.setOnClickListener(new confirmDialog.OnClickListener() {
                    @Override
                    public void onOk(confirmDialog dialog) {
                        dialog.dismiss();
                        // Uses the index saved when the row's more button was tapped. The result
                        // arrives later as a `hide_qa` broadcast, which `dealHideResp` handles.
                        DataService.getService().hideQa(appLike.getToken(),adapterNew.getData().get(delPosition).getThread().getId());
                        popupWindow.dismiss();
                    }

                    @Override
                    public void onCancel(confirmDialog dialog) {
                        dialog.dismiss();
                        popupWindow.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.more_image:
                // The row index is read from the clicked view's tag under `tag_position`. It must
                // be saved before the popup opens, because the later delete click uses it.
                delPosition = (int) v.getTag(R.id.tag_position);
                showPopWindow(v);
                break;
            case R.id.search:
                Intent intentSearch = new Intent(getActivity(),fragmentContainer.class);
                intentSearch.putExtra("title", getString(R.string.qa_search));
                intentSearch.putExtra("no_title_bar", true);
                intentSearch.putExtra("fragment_content", "qa_search");
                startActivity(intentSearch);
                break;
            // Tapping either arrow image inside the popup closes it.
            case R.id.top_more_image:
            case R.id.bottom_more_image:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Popup state is kept in fields so that `onClick` can dismiss the popup and find the chosen
     * row.
     */
    int delPosition;
    ImageView topMoreImage,bottomMoreImage;
    PopupWindow popupWindow;
    private void showPopWindow(View v){


        View popupView = LayoutInflater.from(context).inflate(R.layout.qa_stu_pop,null);

        topMoreImage = (ImageView) popupView.findViewById(R.id.top_more_image);
        bottomMoreImage = (ImageView) popupView.findViewById(R.id.bottom_more_image);

        popupView.findViewById(R.id.delete).setOnClickListener(this);

        topMoreImage.setOnClickListener(this);
        bottomMoreImage.setOnClickListener(this);

        // A new popup is built each time, so the arrow visibility set below never carries over to
        // the next one.
        popupWindow = new PopupWindow();
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);


        // Measuring with unspecified specs gives the content's natural size before the popup is
        // shown, which the placement below needs.
        popupView.measure(0,0);

        int[] location = new int[2];
        v.getLocationInWindow(location);

        int screenHeight = FontUtil.getScreenHeight(context);

        // The popup opens below the icon's top edge, with the top arrow, if the height left under
        // that edge exceeds the popup's height. Otherwise it moves up by its height minus 44dp and
        // switches to the bottom arrow. In both cases its right edge sits 44dp right of the icon's
        // left edge, and `_searchView` serves only as the anchor window.
        if (screenHeight - location[1] > popupView.getMeasuredHeight()){
            //有充足的空间在下方显示
            popupWindow.showAtLocation(_searchView, Gravity.TOP|Gravity.LEFT,location[0]-popupView.getMeasuredWidth()+ Res.dp2px(context, 44),location[1]);
        }else {
            topMoreImage.setVisibility(View.GONE);
            bottomMoreImage.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(_searchView,Gravity.TOP|Gravity.LEFT,location[0]-popupView.getMeasuredWidth()+Res.dp2px(context, 44),location[1]-popupView.getMeasuredHeight()+Res.dp2px(context, 44));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same context used in `onCreate`, so the service's broadcasts stop
        // reaching this fragment once it is destroyed.
        context.unregisterReceiver(recv);
        super.onDestroy();
    }

    @Override
    public String getName(){
        // Returns the fragment's display name for `BaseFragment`.
        return "辅导";
    }
}
