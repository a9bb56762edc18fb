/*
 * Backs a list where the user picks a teacher group to ask a question in. setData drops groups
 * with no total and no daily quota; getView then colours each group as askable or not and marks
 * one row as checked. The checked index starts at -1, can be set with setChecked, and is also set
 * by getView to the first askable row it binds while nothing is checked; getChecked turns it back
 * into the entity or null. getView casts the context to the ask activity to look up teacher names,
 * so the adapter must be built with that activity.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.ask;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.util.BriretixProp;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class askClassAdapter extends BaseAdapter {

    Context context;
    List<TeacherGroupEntity> data;
    Logger logger = Logger.getLogger(askClassAdapter.class);
    /**
     * -1 means no row has been chosen yet.
     */
    int checked = -1;
    String http_pre;

    public askClassAdapter(Context context) {
        this.context = context;
        http_pre = BriretixProp.getFile_server();
    }

    public void setChecked(int checked) {
        this.checked = checked;
        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is chosen, no data is set, or the index is past the end, for
     * example after setData shrank the list.
     */
    public TeacherGroupEntity getChecked() {
        if (checked != -1 && data != null && checked < data.size()) {
            return data.get(checked);
        }
        return null;
    }

    // Groups without any question quota are dropped
    public void setData(List<TeacherGroupEntity> data) {
        // Null or empty input is ignored, so the previous data and checked index stay as they
        // were.
        if (data == null || data.size() == 0) {
            return;
        }
        // Removes from the caller's list in place; i-- makes the loop revisit the same index after
        // a removal so the element that moved into it is not skipped. A group is kept if either
        // its total or its daily quota is above zero.
        for (int i = 0; i < data.size(); i++) {
            if(data.get(i).getQuestionTotal()<=0&&data.get(i).getQuestionPerDay()<=0){
                data.remove(i);
                i--;
            }
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the entity; getChecked gives the selected entity.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TeacherGroupEntity info = data.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ask_class, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The name is looked up by teacher id in the ask activity's map; an empty or missing name
        // leaves the text view unchanged.
        String teacherName = ((ask) context).mapTeacherInfo.get(info.getTeacherId());
        if (!TextUtils.isEmpty(teacherName)) {
            holder.teacherName.setText(teacherName);
        }
        holder.groupname.setText(" (" + info.getGroupName() + ")");
        // A group can be asked if quota remains and it is already active; the first such group is preselected
        if (info.getQuestionAskedTotal() < info.getQuestionTotal()
                && info.getQuestionAskedToday() < info.getQuestionPerDay()
                && (!(new Date(info.getActiveStartMs()).after(new Date())))

                ) {
            // Updates checked during binding without notifying, so this row draws as checked at
            // once; rows already drawn change only on a later refresh.
            if(checked==-1){
                checked=position;
            }
            holder.groupname.setTextColor(ContextCompat.getColor(context,R.color.ask_class));
            holder.teacherName.setTextColor(ContextCompat.getColor(context,R.color.ask_class));
        } else {
            holder.groupname.setTextColor(ContextCompat.getColor(context,R.color.text_hint));
            holder.teacherName.setTextColor(ContextCompat.getColor(context,R.color.text_hint));
        }
        // Both the class icon and the check mark follow checked, whether or not the row is
        // askable.
        holder.imgclass.setImageResource(position==checked?R.drawable.ask_class:R.drawable.ask_class_d);
        holder.imgcheck.setImageResource(position == checked ? R.drawable.ask_item_checked : R.drawable.ask_item_uncheck);
        return convertView;
    }

    /**
     * Stores itself as the row's tag so getView can reuse it when the list passes back a recycled
     * view.
     */
    public static class ViewHolder {

        ImageView imgclass;
        TextView teacherName;
        TextView groupname;
        ImageView imgcheck;

        ViewHolder(View view){

            imgclass = (ImageView) view.findViewById(R.id.iv_class);
            groupname = (TextView) view.findViewById(R.id.tv_groupname);
            teacherName = (TextView)view.findViewById(R.id.teacherName);
            imgcheck = (ImageView) view.findViewById(R.id.iv_check);

            view.setTag(this);
        }
    }


}
