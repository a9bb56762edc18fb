/*
 * Shows the signed-in teacher's groups as a vertical list, with a count label and a per-row popup
 * menu for editing or deleting a group. Data never comes back from a direct call: loadData asks
 * DataService for the groups, and the result arrives later as a "get_group_by_teacher" broadcast,
 * which the receiver parses into the adapter and the count label. The "group add", "group update"
 * and successful "group del" broadcasts each trigger another loadData, so every change ends in a
 * full reload. Tapping a row's more icon stores that group in currGroup before the popup opens,
 * and the popup's buttons act on it through onClick. The receiver is registered in onCreateView
 * and unregistered in onDestroyView.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.MyClassAdapterT;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.service.HttpResp;
import com.briretix.student.lib.util.FontUtil;
import com.briretix.student.lib.util.ParseMyGroups;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.view.MyToast;
import com.briretix.student.lib.view.confirmDialog;

import java.util.List;

/**
 * One onClick serves both the fragment's own add button and every button inside the popup, and it
 * tells them apart by view id.
 */
public class MyClassFragmentT extends BaseFragment implements View.OnClickListener{
    /**
     * User type value that, like the app-wide disable flag, hides the create-group controls in
     * initView.
     */
    public static final int TEACH_ASSIGN=302;

    TextView groupCount;
    Context mContext;
    ImageView topMoreImage;
    ImageView bottomMoreImage;
    PopupWindow popupWindow;
    /**
     * Set when a row's more icon is tapped and read by the popup actions; it is not cleared when
     * the popup closes.
     */
    TeacherGroupEntity currGroup;

    MyClassAdapterT adapter;
    BroadcastReceiver receiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.teacher_class_layout,container,false);
        // The receiver uses the adapter and groupCount, so both are created before it is
        // registered, and the request is sent last so that the reply finds the receiver already
        // listening.
        mContext=getActivity();
        initView(view);
        initAdapter(view);
        initBroadcast();
        loadData();
        return view;
    }

    private void initView(View view) {
        // Both add views are hidden; the listener is still attached below, but a GONE view cannot
        // be tapped.
        if(appLike.isDisableTeacherCreateClass() || appLike.getTeaLoginInfo().getObj().getUserType()==TEACH_ASSIGN){
            view.findViewById(R.id.group_add).setVisibility(View.GONE);
            view.findViewById(R.id.group_add_i).setVisibility(View.GONE);
        }
        view.findViewById(R.id.group_add).setOnClickListener(this);
        groupCount= (TextView) view.findViewById(R.id.group_count);
    }

    private void initAdapter(View view) {
        RecyclerView recyclerView= (RecyclerView) view.findViewById(R.id.class_recycler);
        LinearLayoutManager manager=new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter=new MyClassAdapterT(mContext);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new MyClassAdapterT.ClickListener() {
            @Override
            public void click(int position, int mode, View view) {
                // The mode is the id of the view tapped inside the row, so a row tap opens the
                // group and a more-icon tap opens the menu.
                if(mode==R.id.itemview){
                    itemClick(adapter.getData().get(position));
                }else if(mode==R.id.more_image){
                    currGroup=adapter.getData().get(position);
                    showPopWindow(view);
                }
            }
        });
    }

    private void initBroadcast() {
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action=intent.getAction();
               if("group del".equals(action)){
                    // A delete result with code 0 reloads the list; any other code leaves the list
                    // as it is and shows a failure toast.
                    HttpResp resp = (HttpResp) intent.getSerializableExtra("data");
                    if (resp.getCode() == 0) {
                        loadData();
                    } else {
                        // 删除失败
                       MyToast.makeText(getActivity(),R.string.group_del_fail,1).show();
                    }
                }else if("group add".equals(action) || "group update".equals(action)){
                    loadData();
                }else if("get_group_by_teacher".equals(action)){
                    // 解析数据
                    String respMsg = intent.getStringExtra("groupByTeacher");
                    // The parsed list replaces the adapter's data, and its size fills the count
                    // text, for example "3" when three groups come back.
                    List<TeacherGroupEntity> list=ParseMyGroups.parseJson(respMsg, null,null , getActivity());
                    adapter.setData(list);
                    groupCount.setText(mContext.getString(R.string.group_count,list.size()));
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("group del");
        filter.addAction("group update");
        filter.addAction("group add");
        filter.addAction("get_group_by_teacher");
        // From API 33 on, the receiver is registered as not exported; on older versions, only
        // senders holding DataService's broadcast permission can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver,filter,DataService.BROADCAST_PERMISSION,null);
        }
    }

    private void loadData() {
        // Fire-and-forget request: the UI changes only when the matching broadcast comes back.
        DataService.getService().getMyGroupsById(appLike.getToken(),appLike.getBriretixUserId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_add:
                fragmentContainer.build(mContext).putExtra("no_title_bar", true).putExtra("fragment_content_class", CreateGroupNameFragment.class).start();
                break;
            case R.id.modify_class_name:
                modifyGroupName(currGroup);
                // Each menu action starts its screen or dialog first and then closes the popup,
                // which is non-null here because these buttons exist only inside it.
                popupWindow.dismiss();
                break;
            case R.id.modify_class_date:
                modifyGroupDate(currGroup);
                popupWindow.dismiss();
                break;
            case R.id.modify_ask_times:
                modifyGroupAskTimes(currGroup);
                popupWindow.dismiss();
                break;
            case R.id.delete_class:
                deleteGroup(currGroup);
                popupWindow.dismiss();
                break;
            // The arrow images carry no action of their own; tapping either one just closes the
            // menu.
            case R.id.top_more_image:
                popupWindow.dismiss();
                break;
            case R.id.bottom_more_image:
                popupWindow.dismiss();
                break;
        }
    }

    private void itemClick(TeacherGroupEntity group) {
        // 跳转到列表
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        intent.putExtra("fragment_content", "student_list");
        intent.putExtra("title", group.getGroupName());
        intent.putExtra("group_id", group.getId());
        intent.putExtra("enablejoin", group.getEnableJoinNew());
        intent.putExtra("group_name", group.getGroupName());
        intent.putExtra("group_createrId", group.getCreaterId());
        startActivity(intent);
    }

    private void showPopWindow(View v){
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_class_layout, null);
        setPopClick(inflate);
        popupWindow=new PopupWindow();
        popupWindow.setContentView(inflate);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with unspecified specs gives the popup's natural size before it is shown, so
        // its height and width can be used to place it.
        inflate.measure(0,0);
        int[]position=new int[2];
        v.getLocationInWindow(position);
        int screenH = FontUtil.getScreenHeight(mContext);
        int itemBottom = position[1];
        int showH=inflate.getMeasuredHeight();
        // The popup opens above the icon when the space below it is smaller than the popup. For
        // example, with screen height 1920, icon y 1700 and popup height 400, 220 < 400, so the
        // bottom arrow shows and y = 1700 - 400 + dp(39). Otherwise it opens below at y - dp(4).
        // In both cases x = icon x - popup width + dp(49).
        if(screenH-itemBottom<showH){
            topMoreImage.setVisibility(View.GONE);
            bottomMoreImage.setVisibility(View.VISIBLE);
            popupWindow.showAtLocation(groupCount,Gravity.LEFT|Gravity.TOP, position[0]-inflate.getMeasuredWidth()+ Res.dp2px(mContext,49),position[1]-inflate.getMeasuredHeight()+Res.dp2px(mContext,39));
        }else{
            topMoreImage.setVisibility(View.VISIBLE);
            bottomMoreImage.setVisibility(View.GONE);
            popupWindow.showAtLocation(groupCount,Gravity.LEFT|Gravity.TOP, position[0]-inflate.getMeasuredWidth()+Res.dp2px(mContext,49),position[1]-Res.dp2px(mContext,4));
        }

    }

    /**
     * Must run before the arrow visibility is set in showPopWindow, because it rebinds
     * topMoreImage and bottomMoreImage to the newly inflated popup each time.
     */
    public void setPopClick(View view){
        view.findViewById(R.id.modify_class_name).setOnClickListener(this);
        view.findViewById(R.id.modify_class_date).setOnClickListener(this);
        view.findViewById(R.id.modify_ask_times).setOnClickListener(this);
        view.findViewById(R.id.delete_class).setOnClickListener(this);
        topMoreImage = (ImageView) view.findViewById(R.id.top_more_image);
        bottomMoreImage = (ImageView) view.findViewById(R.id.bottom_more_image);
        topMoreImage.setOnClickListener(this);
        bottomMoreImage.setOnClickListener(this);
    }


    private void modifyGroupName(TeacherGroupEntity group) {
        // Opens the name and remarks editor for the group, which is expected to send "group
        // update" when saved.
        fragmentContainer.build(mContext).putExtra("no_title_bar", true).putExtra("fragment_content_class", setGroupInfoFragment.class)
                .putExtra("group_id", group.getId())
                .putExtra("group_name", group.getGroupName())
                .putExtra("group_remarks", group.getGroupRemarks())
                .start();
    }

    private void modifyGroupDate(TeacherGroupEntity group) {
        // Passes the group's active range in milliseconds to the date editor.
        fragmentContainer.build(mContext).putExtra("no_title_bar", true).putExtra("fragment_content_class", setGroupActiveFragment.class)
                .putExtra("group_id", group.getId())
                .putExtra("group_active_begin", group.getActiveStartMs())
                .putExtra("group_active_end", group.getActiveEndMs())
                .start();
    }

    private void modifyGroupAskTimes(TeacherGroupEntity group) {
        // Passes the per-day and total question limits to the Q&A settings editor.
        fragmentContainer.build(mContext).putExtra("no_title_bar", true).putExtra("fragment_content_class", setGroupQAFragment.class)
                .putExtra("group_id", group.getId())
                .putExtra("group_question_per", group.getQuestionPerDay())
                .putExtra("group_question_total", group.getQuestionTotal())
                .start();
    }

    private void deleteGroup(TeacherGroupEntity group) {
        // Deletion needs confirmation; OK sends the request, and the result comes back as the
        // "group del" broadcast handled in the receiver.
        confirmDialog dialog = new confirmDialog(getActivity(), R.string.tip, R.string.dialog_del_confirm, R.string.ok, R.string.cancel);
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog confirmDialog) {
                confirmDialog.dismiss();
                DataService.getService().delGroup(appLike.getToken() , group.getId());
            }

            @Override
            public void onCancel(confirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reloads both when the fragment is hidden and when it is shown again, so switching back
        // to it always shows fresh data.
        super.onHiddenChanged(hidden);
        loadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initBroadcast on the same context, so no broadcast
        // reaches views that have been destroyed.
        mContext.unregisterReceiver(receiver);
    }
}
