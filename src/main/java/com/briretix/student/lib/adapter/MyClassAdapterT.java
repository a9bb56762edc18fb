/*
 * Lists teacher group entities with name, student count, remarks, active date range and an expiry
 * tip. If the group's creator id equals the current user's id, the row shows a "more" icon instead
 * of the boss icon. Taps on the row and on the more icon both go through onClick, which passes the
 * position, the view id and the tagged view to the listener. setListener must be called before any
 * tap.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyClassAdapterT extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    List<TeacherGroupEntity> dataList = new ArrayList<>();
    Context mContext;
    ClickListener mListener;

    public MyClassAdapterT(Context context){
        this.mContext =context;
    }

    /**
     * Replaces the shown groups with a copy of the given list; the list must not be null.
     */
    public void setData(List<TeacherGroupEntity> list){
        if (dataList.size() > 0){
            dataList.clear();
        }
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public List<TeacherGroupEntity> getData(){
        return dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.teacher_class_adapter_layout,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyViewHolder holder = (MyViewHolder)viewHolder;
        TeacherGroupEntity entity = dataList.get(i);
        holder.className.setText(entity.getGroupName());
        holder.stuNum.setText(mContext.getString(R.string.group_student_num,entity.getSCount()));
        holder.descTv.setText(entity.getGroupRemarks());
        isShowExpireTip(entity,holder.expireTv);
        holder.classDate.setText(TimeUtil.format(entity.getActiveStartMs(), TimeUtil.formatStringYMDd) + "-" + TimeUtil.format(entity.getActiveEndMs(), TimeUtil.formatStringYMDd));
        // The creator sees the more menu; other members see the boss marker instead.
        if (entity.getCreaterId() == AppLike.getAppLike().getBriretixUserId()){
            holder.bossIv.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }else{
            holder.bossIv.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(this);
        holder.moreImage.setOnClickListener(this);
        // Both clickable views carry their position and themselves as tags, because onClick
        // handles them together.
        holder.itemView.setTag(R.id.tag_position,i);
        holder.itemView.setTag(R.id.tag_view,holder.itemView);
        holder.moreImage.setTag(R.id.tag_position,i);
        holder.moreImage.setTag(R.id.tag_view,holder.moreImage);
    }


    //展示  还有n天到期
    private void isShowExpireTip(TeacherGroupEntity classEntity,TextView expireTv){
        // Tip window: a group ending within 30 days shows the expiry text.
        int tipDays = 30;
        long currentTime = System.currentTimeMillis();
        // Remaining milliseconds divided by one day, truncated toward zero. For example, an end 36
        // hours away gives 1 and 20 hours gives 0; a group that has already expired gives 0 or
        // less.
        int days = (int) ((classEntity.getActiveEndMs() - currentTime) / 60 / 60 / 1000 / 24);
        if (days <= tipDays){
            expireTv.setVisibility(View.VISIBLE);
            // One or more days shows the day count; zero or negative shows the "today" text, so
            // expired groups show it as well.
            if (days >= 1){
                expireTv.setText(mContext.getString(R.string.expire_class_time, days));
            }else {
                expireTv.setText(mContext.getString(R.string.expire_class_today));
            }
        }else {
            // Invisible rather than gone, so the row layout stays the same.
            expireTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v) {
        // The viewId tells the listener whether the row or the more icon was tapped.
        mListener.click((int)v.getTag(R.id.tag_position),v.getId(),(View)v.getTag(R.id.tag_view));
    }
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView className,stuNum,classDate,expireTv,descTv;
        ImageView bossIv,moreImage;

        public MyViewHolder(View itemView) {
            super(itemView);
            className = (TextView) itemView.findViewById(R.id.class_name);
            stuNum = (TextView) itemView.findViewById(R.id.class_stu_num);
            classDate = (TextView) itemView.findViewById(R.id.expire_date);
            bossIv = (ImageView) itemView.findViewById(R.id.boss_image);
            moreImage = (ImageView) itemView.findViewById(R.id.more_image);
            expireTv = (TextView) itemView.findViewById(R.id.class_expire_tv);
            descTv = (TextView) itemView.findViewById(R.id.desc);

        }
    }

    public interface ClickListener{
        void click(int position,int viewId,View view);
    }

    public void setListener(ClickListener listener){
        this.mListener = listener;
    }

}
