/*
 * Shows teacher group entries as class rows, newest created first. Each row shows the name, the
 * student count, questions asked today against the daily quota, the active date range and the
 * remarks. setData sorts the given list in place and redraws. Until setData is called, data is
 * null and getCount reports 0 rows.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class myClassAdapter extends BaseAdapter {
    Logger logger = Logger.getLogger(myClassAdapter.class);
    Context context;
    List<TeacherGroupEntity> data;
    String http_pre;

    public myClassAdapter(Context context) {
        this.context = context;
        http_pre = BriretixProp.getFile_server();
    }

    public void setData(List<TeacherGroupEntity> list) {
        // Keeps the caller's list object, so the sort below also reorders the caller's list.
        this.data = list;

        // Reversed comparison, so the latest getCreateAt comes first: values 5 and 9 are ordered
        // 9, 5.
        Collections.sort(data, new Comparator<TeacherGroupEntity>() {
            @Override
            public int compare(TeacherGroupEntity lhs, TeacherGroupEntity rhs) {
                return rhs.getCreateAt().compareTo(lhs.getCreateAt());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reached only for positions below getCount, so data is non-null here.
        TeacherGroupEntity e = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_my_class, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(e.getGroupName());
        holder.stuNum.setText(context.getString(R.string.class_stu_num, e.getSCount()));
        // The format arguments are the count asked today first, then the daily limit.
        holder.askPerDay.setText(context.getString(R.string.stu_ask_perday, e.getQuestionAskedToday(), e.getQuestionPerDay()));
        // Start and end are both formatted with the same pattern and joined by a hyphen.
        holder.expire.setText(TimeUtil.format(e.getActiveStartMs(), TimeUtil.formatStringYMDd) + "-" + TimeUtil.format(e.getActiveEndMs(), TimeUtil.formatStringYMDd));
        holder.detailTv.setText(e.getGroupRemarks());

        return convertView;
    }

    public static class ViewHolder {
        TextView name;
        TextView expire;
        TextView askPerDay;
        TextView stuNum;
        TextView detailTv;

        ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.class_name);
            expire = (TextView) convertView.findViewById(R.id.class_expire);
            stuNum = (TextView) convertView.findViewById(R.id.stu_num_tv);
            detailTv = (TextView) convertView.findViewById(R.id.detail_info_tv);
            askPerDay = (TextView) convertView.findViewById(R.id.perday_ask_tv);
            convertView.setTag(this);
        }
    }
}
