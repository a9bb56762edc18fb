/*
 * Builds a message list grouped by day. setData copies the messages in and places a synthetic
 * entry with id -1 before each message whose formatted day differs from the previous message's
 * day. getView draws those id -1 entries as date headers and all other entries as message rows. A
 * message whose id is above last_read_id gets a different status icon from the others. setLastId
 * does not redraw, so it takes effect on the next setData or redraw.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.MsgEntity;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class msgAdapter extends BaseAdapter {
    Logger logger = Logger.getLogger(msgAdapter.class);
    Context context;
    List<MsgEntity> data;
    /**
     * The default of 0 gives every message with a positive id the unread icon.
     */
    long last_read_id = 0;

    public msgAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setLastId(long id) {
        this.last_read_id = id;
    }

    public void setData(List<MsgEntity> list) {
        // The adapter keeps its own list, so the caller's list is read but never stored.
        data.clear();
        // Holds the previous message's day key. Since it starts empty, the first message always
        // gets a header.
        String temp = "";
        for (int i = 0; i < list.size(); i++) {
            String showTime = TimeUtil.format(list.get(i).getCreateTime(), TimeUtil.formatString);
            // The first ten characters of the formatted time act as the day key. A header is added
            // whenever the key changes from one message to the next, so input that is not ordered
            // by time gets repeated headers for the same day.
            if (!temp.equals(showTime.substring(0, 10))) {
                temp = showTime.substring(0, 10);
                MsgEntity e = new MsgEntity();
                // The id -1 marks this entry as a header; it holds only the creation time used for
                // the header label.
                e.setId(-1);
                e.setCreateTime(list.get(i).getCreateTime());
                data.add(e);
            }
            data.add(list.get(i));
        }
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
        // Header entries report id -1 here.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgEntity e = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_msg_class, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both containers are switched on every bind, because a recycled row may have shown the
        // other kind of entry before.
        if (e.getId() == -1) {
            holder.container_content.setVisibility(View.GONE);
            holder.container_date.setVisibility(View.VISIBLE);
            String date = TimeUtil.format(e.getCreateTime(), TimeUtil.formatString);
            // Header text is the formatted time from index 5 up to, but not including, index 10.
            holder.date.setText(date.substring(5, 10));
        } else {
            // Only ids strictly above the last read id count as unread; an id equal to it gets the
            // read icon.
            if (e.getId() > last_read_id) {
                holder.status.setImageResource(R.drawable.ask_item_checked);
            } else {
                holder.status.setImageResource(R.drawable.msg);
            }
            holder.container_content.setVisibility(View.VISIBLE);
            holder.container_date.setVisibility(View.GONE);
            String time = TimeUtil.format(e.getCreateTime(), TimeUtil.formatString);
            // Message rows show the formatted time from index 11 up to, but not including, index
            // 16.
            holder.time.setText(time.substring(11, 16));

            // A message with no sender, viewed by a teacher, is labelled with the logged-in
            // teacher's own name.
            if (TextUtils.isEmpty(e.getFrom()) && AppLike.getAppLike().isTeacher()) {
                String teaName = AppLike.getAppLike().getTeaLoginInfo().getObj().getName();
                holder.teacher.setText(teaName);
            } else {
                holder.teacher.setText(e.getFrom());
            }
            holder.content.setText(e.getContent());
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView time, teacher, content, date;
        ImageView status;
        View container_content, container_date;

        ViewHolder(View convertView) {
            time = (TextView) convertView.findViewById(R.id.time);
            teacher = (TextView) convertView.findViewById(R.id.teacher);
            content = (TextView) convertView.findViewById(R.id.msg_content);
            date = (TextView) convertView.findViewById(R.id.date);
            status = (ImageView) convertView.findViewById(R.id.status);
            container_content = convertView.findViewById(R.id.container_content);
            container_date = convertView.findViewById(R.id.container_date);
            convertView.setTag(this);
        }
    }
}
