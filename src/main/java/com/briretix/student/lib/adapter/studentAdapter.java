/*
 * Shows students with name, login name, join time, avatar and a badge chosen by group type.
 * setData ignores null, so the list shown before stays in place. The avatar is loaded by
 * UrlImageViewHelper from the URL that Res.getRealImgUrl returns. While it loads, a bitmap drawn
 * from the student's name by ImageUtil.createTextImage is shown as the placeholder. getId and
 * getType read single fields of the student at a given position.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.Student;
import com.briretix.student.lib.util.ImageUtil;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class studentAdapter extends BaseAdapter {
    Logger logger = Logger.getLogger(studentAdapter.class);
    Context context;
    List<Student> data;

    public studentAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Student> list) {
        // A null list leaves both the data and the display unchanged.
        if (list == null) {
            return;
        }
        this.data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Student getItem(int position) {
        // Returns Student rather than Object, which the override allows as a covariant return.
        return data.get(position);
    }

    public int getId(int position) {
        return data.get(position).getId();
    }

    public int getType(int position) {
        return data.get(position).getGroupType();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Student s = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_student, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(s.getName());
        holder.loginName.setText(s.getLoginName());
        // getJoinTime is compared against null, so a missing join time skips the label update.
        if (s.getJoinTime() != null) {
            setAddClassTime(s.getJoinTime(), holder.addClass);
        }
        // The placeholder is rebuilt on every bind from the current student's name.
        BitmapDrawable bd = new BitmapDrawable(context.getResources(), ImageUtil.createTextImage(s.getName()));
        String realHeadUrl = Res.getRealImgUrl(s.getAvatarUrl());
        UrlImageViewHelper.setUrlDrawable(holder.head, realHeadUrl, bd);

        // Type 1 uses the s_type_market drawable, type 0 uses s_type_boss, and any other value
        // hides the badge.
        if (s.getGroupType() == 1) {
            holder.market.setVisibility(View.VISIBLE);
            holder.market.setBackgroundResource(R.drawable.s_type_market);

        } else if (s.getGroupType() == 0) {
            holder.market.setVisibility(View.VISIBLE);
            holder.market.setBackgroundResource(R.drawable.s_type_boss);
        } else {
            holder.market.setVisibility(View.GONE);
        }
        return convertView;
    }

    //设置学生加入班级的时间
    public void setAddClassTime(long timeMill, TextView addTime) {
        // Zero counts as no join time, so the text view is left as it was.
        if (timeMill != 0) {
            String relativeTime = TimeUtil.getRelativeTime(context, timeMill);
            // The text is the add_class_date label, two spaces, then the relative time.
            addTime.setText(context.getString(R.string.add_class_date) + "  " + relativeTime);
        }
    }

    public static class ViewHolder {
        TextView name, loginName, addClass;
        ImageView head;
        View market;

        ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.tv_name);
            loginName = (TextView) convertView.findViewById(R.id.tv_login_name);
            market = convertView.findViewById(R.id.market);
            head = (ImageView) convertView.findViewById(R.id.iv_head);
            addClass = (TextView) convertView.findViewById(R.id.tv_add_class);
            convertView.setTag(this);
        }
    }
}
