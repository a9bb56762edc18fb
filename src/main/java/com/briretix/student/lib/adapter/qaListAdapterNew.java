/*
 * Lists question threads. Each row has a thumbnail taken from the first detail entry, the topic, a
 * relative time and a status label. A date header appears above any thread whose creation day
 * differs from the one before it. The status label reads "replied" when the thread's status
 * carries the TEACHER_REPLIED bit. Otherwise it reads "not replied", or "expired" when a group map
 * is set but has no entry for the thread's group id. setData and setGroupData each trigger a
 * redraw, so they can arrive in either order. The more-image button's row position is kept under a
 * keyed tag for the listener given to setListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.QAListEntity;
import com.briretix.student.lib.model.TeacherGroupEntity;
import com.briretix.student.lib.util.ImageAsyncTask;
import com.briretix.util.BriretixProp;
import com.briretix.util.TimeUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class qaListAdapterNew extends BaseAdapter {
    Logger logger = Logger.getLogger(qaListAdapterNew.class);
    Context context;
    List<QAListEntity> data;
    Map<String, TeacherGroupEntity> groupMap;
    View.OnClickListener mListener;
    String http_pre;
    /**
     * Tested as a bit flag with AND, so other bits are ignored: status 3 gives 3 & 1 = 1, which
     * counts as replied, while status 2 gives 0, which does not.
     */
    static final int TEACHER_REPLIED = 1;

    public qaListAdapterNew(Context context) {
        this.context = context;
        http_pre = BriretixProp.getFile_server();
    }

    public void setData(List<QAListEntity> list) {
        // Stores the caller's list itself; getData returns that same object.
        this.data = list;
        notifyDataSetChanged();
    }
    public void setGroupData(Map<String, TeacherGroupEntity> map){
        this.groupMap=map;
        notifyDataSetChanged();
    }
    public List<QAListEntity> getData() {
        return data;
    }

    public void setListener(View.OnClickListener l) {
        this.mListener = l;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // While no data is set this returns the position instead of an entity.
        return data == null ? position : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        QAListEntity e = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_qa, null);
            holder = new ViewHolder(convertView);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Assigned on every bind, so a null listener clears any earlier one on a recycled row.
        holder.moreImage.setOnClickListener(mListener);
        // A keyed tag leaves the view's plain tag free, and rewriting it on each bind keeps a
        // recycled button pointing at its current row.
        holder.moreImage.setTag(R.id.tag_position, position);

        // Resets the image view before any new load, so a recycled row does not keep the previous
        // thread's picture while loading or when this thread has no details.
        holder.img.setTag(null);
        UrlImageViewHelper.setUrlDrawable(holder.img, null);
        if (e.getDetail().size() > 0) {
            // Loads only the first detail entry's image, and only when at least one detail exists.
            new ImageAsyncTask(null, e.getDetail().get(0), holder.img, context).execute();
        }
        holder.title.setText(e.getThread().getTopic());
        // The shown time comes from the first detail when one exists, otherwise from the thread
        // itself.
        if (e.getDetail().size() > 0) {
            String time = TimeUtil.getRelativeTime(context, e.getDetail().get(0).getCreateTime());
            holder.time.setText(time);
        } else {
            String time = TimeUtil.getRelativeTime(context, e.getThread().getCreateTime());
            holder.time.setText(time);
        }
        // Headers are worked out from the previous row at bind time, without inserting extra
        // entries, so this relies on data being ordered by thread creation day.
        String curDate = TimeUtil.format(e.getThread().getCreateTime(), TimeUtil.formatStringYMD);
        String preDate = "";
        if (position != 0) {
            preDate = TimeUtil.format(data.get(position - 1).getThread().getCreateTime(), TimeUtil.formatStringYMD);
        }
        if (position == 0 || !curDate.equals(preDate)) {
            holder.qaDate.setVisibility(View.VISIBLE);
            // The formatted date is parsed back with the same pattern, so the label is built from
            // that date string rather than the thread's exact timestamp.
            String dateText = TimeUtil.getRelativeTime(context, TimeUtil.string2LongFormat(curDate, TimeUtil.formatStringYMD));
            String weekText = TimeUtil.getWeek(context, 0, curDate);
            holder.qaDate.setText(dateText + " " + weekText);
        } else {
            holder.qaDate.setVisibility(View.GONE);
        }

        if ((e.getThread().getStatus() & TEACHER_REPLIED) == TEACHER_REPLIED) {
            //老师回答问题
            holder.status.setText(context.getString(R.string.teacher_replied));
            holder.status.setTextColor(context.getResources().getColor(R.color.qa_answered));
            holder.status.setBackground(context.getResources().getDrawable(R.drawable.qa_status_answered));
        } else {
            //老师没有回答问题
            if (groupMap == null) {
                holder.status.setText(context.getString(R.string.teacher_not_replied));
                holder.status.setTextColor(context.getResources().getColor(R.color.qa_unanswer));
                holder.status.setBackground(context.getResources().getDrawable(R.drawable.qa_status_unanswer));
            } else {
                // Map keys are strings, so the numeric group id is converted before the lookup.
                String groupId = String.valueOf(e.getThread().getGroupId());
                TeacherGroupEntity tge = groupMap.get(groupId);
                // A thread whose group is missing from the map gets the expired label, using the
                // same colours as an unanswered thread.
                if (tge == null) {
                    holder.status.setText(context.getString(R.string.question_expire));
                    holder.status.setTextColor(context.getResources().getColor(R.color.qa_unanswer));
                    holder.status.setBackground(context.getResources().getDrawable(R.drawable.qa_status_unanswer));
                } else {
                    holder.status.setText(context.getString(R.string.teacher_not_replied));
                    holder.status.setTextColor(context.getResources().getColor(R.color.qa_unanswer));
                    holder.status.setBackground(context.getResources().getDrawable(R.drawable.qa_status_unanswer));
                }
            }
        }
        return convertView;
    }

    public static class ViewHolder {
        long id;

        public long getId() {
            return id;
        }

        ImageView img, moreImage;
        TextView title, time, status, qaDate;

        ViewHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.img);
            title = (TextView) convertView.findViewById(R.id.title);
            time = (TextView) convertView.findViewById(R.id.time);
            status = (TextView) convertView.findViewById(R.id.status);
            qaDate = (TextView) convertView.findViewById(R.id.qa_date);
            moreImage = (ImageView) convertView.findViewById(R.id.more_image);
            convertView.setTag(this);
        }
    }

}
