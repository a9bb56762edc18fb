/*
 * Lists scheduled classes in a RecyclerView, showing the time range, the topic wrapped over at
 * most two lines, the teacher name and a look-back or wait control chosen by comparing the class
 * times with the current clock. setData replaces the whole list and redraws. Taps on the look-back
 * area, the wait label or the row itself reach onClick, which reads the position tag set at bind
 * time and reports ITEM_LOOKBACK, ITEM_WAIT or ITEM_CLICK to the listener set through setListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.ScheduleEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Context mContext;
    ArrayList<ScheduleEntity.ObjBean> dataList=new ArrayList<>();
    public OnClickListener listener;
    public static final int ITEM_CLICK=0;
    public static final int ITEM_LOOKBACK=1;
    public static final int ITEM_WAIT=2;
    public ScheduleAdapter(Context context){
        this.mContext=context;
    }
    /**
     * Clears before adding, so each call replaces the shown schedule; the caller's elements are
     * copied into dataList.
     */
    public void setData(List<ScheduleEntity.ObjBean> data ) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.schedule_item_layout,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MyViewHolder itemHolder= (MyViewHolder) holder;
        ScheduleEntity.ObjBean dto = dataList.get(position);
        long startTime=dto.getStartTime();
        long endTime=dto.getEndTime();
        String startT = TimeUtil.format(startTime, TimeUtil.formatStringYMDHM_POINT);
        String endT = TimeUtil.format(endTime, TimeUtil.formatStringYMDHM_POINT);
        // Takes the token after the first run of whitespace in the formatted date-time, the time
        // of day, and appends ":00"; this needs formatStringYMDHM_POINT to put date and time in
        // separate whitespace-separated parts.
        String start = startT.split("\\s+")[1]+":00";
        String end = endT.split("\\s+")[1]+":00";
        String dateStr=start+" - "+end;

        String str=dto.getTopic();
        // Topics up to 11 characters stay on one line; 12 to 20 are split after the 10th
        // character; longer ones show characters 1-10, a line break, characters 11-20 and "...". A
        // 25-character topic thus shows 10 + 10 characters plus the ellipsis.
        if(str.length()<=11){
            itemHolder.classNameTv.setText(str);
        } else {
            if(str.length()<=20){
                String s= str.substring(0, 10);
                String p=str.substring(10);
                itemHolder.classNameTv.setText(s+"\n"+p);
            }else{
                String s= str.substring(0, 10);
                String d=str.substring(10,20);
                itemHolder.classNameTv.setText(s+"\n"+d+"...");
            }
        }
        itemHolder.hourTv.setText(dateStr);
        itemHolder.classTeacher.setText(dto.getTeacherName());
        //当前时间晚于下课时间,显示回顾
        itemHolder.ll_lookback.setVisibility(View.VISIBLE);
        // Both controls start visible, which is the state while a class is in progress; this reset
        // matters because a recycled holder may carry views hidden for another row.
        itemHolder.tv_wait.setVisibility(View.VISIBLE);
        if(dto.getEndTime()<System.currentTimeMillis()){
            itemHolder.ll_lookback.setVisibility(View.VISIBLE);
            itemHolder.tv_wait.setVisibility(View.GONE);
        }
        //当前时间早于上课时间，显示等待
        if(dto.getStartTime()>System.currentTimeMillis()){
            itemHolder.ll_lookback.setVisibility(View.GONE);
            itemHolder.tv_wait.setVisibility(View.VISIBLE);
        }
        // Each of the three clickable views gets the same position tag so onClick can report which
        // row it belongs to.
        itemHolder.ll_lookback.setOnClickListener(this);
        itemHolder.ll_lookback.setTag(R.id.tag_position,position);
        itemHolder.tv_wait.setOnClickListener(this);
        itemHolder.tv_wait.setTag(R.id.tag_position,position);
        itemHolder.itemView.setOnClickListener(this);
        itemHolder.itemView.setTag(R.id.tag_position,position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Views are looked up once when the layout is inflated and reused on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
       TextView hourTv;
       TextView classTeacher;
       TextView classNameTv;
       LinearLayout ll_lookback;
       TextView tv_wait;
        public MyViewHolder(View itemView) {
            super(itemView);
            hourTv= (TextView) itemView.findViewById(R.id.date_hour_tv);
            classNameTv= (TextView) itemView.findViewById(R.id.class_name_tv);
            classTeacher= (TextView) itemView.findViewById(R.id.tv_classTeacher);
            ll_lookback= (LinearLayout) itemView.findViewById(R.id.ll_lookback);
            tv_wait= (TextView) itemView.findViewById(R.id.tv_wait);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.tag_position);
        int id=v.getId();
        // The look-back area and the wait label have their own codes; any other view, in practice
        // the row itself, is reported as ITEM_CLICK.
        if (id == R.id.ll_lookback) {
            listener.onClick(position,ITEM_LOOKBACK,v);
        } else if (id == R.id.tv_wait) {
            listener.onClick(position,ITEM_WAIT,v);
        } else {
            listener.onClick(position,ITEM_CLICK,v);
        }
    }

    public void setListener(OnClickListener listener ){
        this.listener=listener;
    }
    public interface OnClickListener{
        void onClick(int position,int action,View v);
    }
}
