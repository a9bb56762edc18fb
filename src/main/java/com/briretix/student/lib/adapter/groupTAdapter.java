/*
 * Feeds a list of teacher group entries into rows, sorted newest-created first, each showing name,
 * student count, active date range and an expiry hint. Every row's ViewHolder is stored as the tag
 * of the row and of its action views, and it records the row's current position. The single
 * onClick handler can therefore read the tag back and pass the tapped view and its position to the
 * registered clickListener. The action views only get this adapter as their listener when the
 * entry's teacher id equals the current user's id and teacher class creation is not disabled;
 * otherwise the disable layout is shown.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class groupTAdapter extends BaseAdapter implements View.OnClickListener {
    Logger logger = Logger.getLogger(groupTAdapter.class);
    Context context;
    /**
     * Begins as an empty list. setData replaces it with the caller's own list object, so the
     * in-place sort also reorders the caller's list.
     */
    List<TeacherGroupEntity> data;
    clickListener listener;

    public groupTAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(List<TeacherGroupEntity> list) {
        this.data = list;
        // Sorting happens before notifyDataSetChanged, so the first redraw already uses the final
        // order.
        Collections.sort(data, sort);
        notifyDataSetChanged();
    }

    /**
     * Compares rhs to lhs, which reverses natural order: entries created at 5 and 9 end up as 9
     * then 5.
     */
    Comparator<TeacherGroupEntity> sort = new Comparator<TeacherGroupEntity>() {
        @Override
        public int compare(TeacherGroupEntity lhs, TeacherGroupEntity rhs) {

            return rhs.getCreateAt().compareTo(lhs.getCreateAt());
        }
    };

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // No null check is needed here because getView is only asked for positions below getCount,
        // which is 0 while data is null.
        TeacherGroupEntity teacherGroupEntity = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_groupt, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row already carries the holder that its constructor attached as the row's
            // tag.
            holder = (ViewHolder) convertView.getTag();
        }

        isShowExpireTip(teacherGroupEntity, holder.expireTv);

        // This must be rewritten on every bind, because a recycled holder still holds the position
        // of the row it showed before, and onClick reads this value.
        holder.position = position;
        holder.groupName.setText(teacherGroupEntity.getGroupName());
        holder.groupSCount.setText(context.getString(R.string.group_student_count, teacherGroupEntity.getSCount()));
        holder.groupTime.setText(TimeUtil.format(teacherGroupEntity.getActiveStartMs(), TimeUtil.formatStringYMDd) + "-" + TimeUtil.format(teacherGroupEntity.getActiveEndMs(), TimeUtil.formatStringYMDd));
        if (teacherGroupEntity.getTeacherId() == AppLike.getAppLike().getBriretixUserId()) {
            //我创建的班级
            holder.boss.setVisibility(View.GONE);
        } else {
            holder.boss.setVisibility(View.VISIBLE);
        }
        // Both conditions must hold: the class is owned by the current user and class creation is
        // not disabled for teachers.
        if (teacherGroupEntity.getTeacherId() == AppLike.getAppLike().getBriretixUserId() && !AppLike.getAppLike().isDisableTeacherCreateClass()) {
            holder.disable.setVisibility(View.GONE);
            holder.edit.setOnClickListener(this);
            holder.del.setOnClickListener(this);
            holder.question.setOnClickListener(this);
            holder.date.setOnClickListener(this);
        } else {
            holder.disable.setVisibility(View.VISIBLE);
            // Clearing the listeners matters because a recycled row may still have this adapter
            // attached from an earlier editable entry.
            holder.edit.setOnClickListener(null);
            holder.del.setOnClickListener(null);
            holder.question.setOnClickListener(null);
            holder.date.setOnClickListener(null);
        }

        // The whole row forwards clicks as well; its tag is the same holder, so the position
        // lookup works there too.
        convertView.setOnClickListener(this);

        return convertView;
    }

    public void setClickListener(clickListener l) {
        this.listener = l;
    }

    /**
     * Receives the clicked view, so callers can tell the action buttons apart by id, together with
     * the row position.
     */
    public interface clickListener {
        public void onClick(View v, int position);
    }

    public static class ViewHolder {
        View edit;
        View del;
        View question;
        View date;
        View boss;
        TextView groupName;
        TextView groupSCount;
        TextView groupTime;
        TextView expireTv;

        int position;
        //禁用布局
        View disable;

        ViewHolder(View convertView) {
            groupName = (TextView) convertView.findViewById(R.id.groupName);
            groupSCount = (TextView) convertView.findViewById(R.id.groupSCount);
            groupTime = (TextView) convertView.findViewById(R.id.groupTime);
            edit = convertView.findViewById(R.id.group_edit);
            del = convertView.findViewById(R.id.group_delete);
            question = convertView.findViewById(R.id.group_question);
            date = convertView.findViewById(R.id.group_date);
            boss = convertView.findViewById(R.id.group_boss);
            disable = convertView.findViewById(R.id.disable);
            expireTv = (TextView) convertView.findViewById(R.id.class_expire_tv);

            // Every view that can receive this adapter as listener needs the holder as its tag,
            // because onClick casts the tag to ViewHolder.
            edit.setTag(this);
            del.setTag(this);
            date.setTag(this);
            question.setTag(this);
            convertView.setTag(this);
            expireTv.setTag(this);
        }
    }

    /**
     * 班级到期 30天内显示提示日期
     */
    private void isShowExpireTip(TeacherGroupEntity tea, TextView textView) {
        long currentMs = System.currentTimeMillis();
        //班级到期 times= （到期时间 - 当前时间）/天 + 1
        int times = (int) ((tea.getActiveEndMs() - currentMs) / 1000 / 60 / 60 / 24) + 1;

        // Any value of 30 or less shows the tip, including zero or negative values once the end
        // time has passed.
        if (times <= 30) {
            textView.setVisibility(View.VISIBLE);
            //当到期日期为 1 的时候，显示今日内到期，其他情况显示到期时间减1天
            if (times == 1) {
                textView.setText(context.getString(R.string.expire_class_today));
            } else {
                // Shows one day less than times, so 3 becomes 2.
                textView.setText(context.getString(R.string.expire_class_time, times - 1));
            }
        } else {
            // INVISIBLE keeps the tip's space in the layout, so rows with and without a tip keep
            // the same size.
            textView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, clicks are dropped.
        if (listener != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            listener.onClick(v, holder.position);
        }
    }
}
