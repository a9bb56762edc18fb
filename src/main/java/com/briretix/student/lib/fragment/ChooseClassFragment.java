/*
 * Lets a user pick classes from a two-column grid and sends the picked ones back by broadcast.
 * When the view is created, it reads the preselected ids from the "classId" argument, registers a
 * receiver and asks DataService for the teacher's groups. The reply arrives as a
 * "get_group_by_teacher" broadcast. It is parsed, appended to classInfo, and the preselection is
 * applied to the adapter. Pressing sure maps the adapter's checked positions back to classInfo
 * entries and broadcasts them as "class_list_info" before finishing the activity.
 */
package com.briretix.student.lib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briretix.student.lib.R;
import com.briretix.student.lib.adapter.ChooseClassAdapter;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ParseMyGroups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;

public class ChooseClassFragment extends BaseFragment implements View.OnClickListener {
    Context mContext;
    Logger logger = Logger.getLogger(ChooseClassFragment.class);
    ChooseClassAdapter adapter;
    BroadcastReceiver receiver;
    /**
     * Adapter check positions are used directly as indexes into this list, so its order must match
     * the grid.
     */
    ArrayList<TeacherGroupEntity> classInfo = new ArrayList<>();
    /**
     * JSON array text of preselected ids, parsed only once groups have arrived.
     */
    String chooseClassId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.choose_class_layout, container, false);
        mContext = getActivity();
        initView(rootView);
        // The fragment must be created with an arguments bundle; a null bundle throws here.
        chooseClassId=getArguments().getString("classId");
        // The receiver is registered before the request so the asynchronous reply cannot be
        // missed.
        initBroadCast();

        getClassInfo();
        return rootView;
    }

    public void initView(View rootView) {
        rootView.findViewById(R.id.finish).setOnClickListener(this);
        rootView.findViewById(R.id.sure).setOnClickListener(this);
        RecyclerView   classRecycler = (RecyclerView) rootView.findViewById(R.id.class_recycler);
        GridLayoutManager manager=new GridLayoutManager(getActivity(),2);//参数为context和列数
        manager.setOrientation(GridLayoutManager.VERTICAL);
        classRecycler.setLayoutManager(manager);
        adapter=new ChooseClassAdapter(mContext);
        classRecycler.setAdapter(adapter);
        adapter.setListener(new ChooseClassAdapter.ClickListener() {
            @Override
            public void onClick(int viewId) {

            }
        });
    }

    public void initBroadCast(){
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("get_group_by_teacher".equals(intent.getAction())){
                    String json=intent.getStringExtra("groupByTeacher");
                    if (!TextUtils.isEmpty(json)){
                        List<TeacherGroupEntity> list=ParseMyGroups.parseJson(json,null,null,getActivity());
                        // An empty or unparsable reply leaves the list and the grid unchanged.
                        if(list!=null&&list.size()>0){
                            classInfo.addAll(list);
                            setChooseId();
                            adapter.notifyDataSetChanged();

                        }
                    }

                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_group_by_teacher");
        // On API 33 and later the receiver is not exported; older versions instead require senders
        // to hold DataService.BROADCAST_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter, DataService.BROADCAST_PERMISSION, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.finish) {
            getActivity().finish();
        } else if (id == R.id.sure) {
            // The adapter's checked positions are copied and sorted ascending so the result
            // follows grid order, e.g. checked {3, 0} sends classInfo[0] and then classInfo[3].
            ArrayList<Integer> check=new ArrayList<Integer>(adapter.checkPosition);//拿到position
            Collections.sort(check, new Comparator<Integer>() {
                public int compare(Integer arg0, Integer arg1) {
                    return arg0 < arg1 ? -1 : 1;
                }
            });
            ArrayList<TeacherGroupEntity> finalCheck=new ArrayList<>();
            for(int i=0;i<check.size();i++){
                finalCheck.add(classInfo.get(check.get(i)));
            }
            // The intent is limited to this app's package; the list goes as a Serializable extra.
            mContext.sendBroadcast(new Intent("class_list_info").setPackage(mContext.getPackageName()).putExtra("classInfo",finalCheck));
            getActivity().finish();
        }
    }

    public void getClassInfo(){
       // Nothing is returned here; the groups come back through the receiver registered in
       // initBroadCast.
       int userId=appLike.getBriretixUserId();
        String token=appLike.getToken();
        DataService.getService().getMyGroupsById(token,userId);
    }
    public void setChooseId(){
        try{
            // Each element is parsed as an integer via its string form, e.g. "[12,7]" gives [12,
            // 7]; malformed text is caught and printed, leaving nothing preselected.
            JSONArray array=new JSONArray(chooseClassId);
            ArrayList<Integer> checkList=new ArrayList<>();
            for(int i=0;i<array.length();i++) {
                Integer  idPosition=Integer.parseInt(  array.get(i).toString());
                checkList.add(idPosition);
            }
            adapter.setChooseClassId(checkList,classInfo);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Unregistered on the same context it was registered with, matching initBroadCast.
        mContext.unregisterReceiver(receiver);
    }
}
