/*
 * Lists recently viewed lessons in a RecyclerView. Each row shows the lesson name, when it was
 * viewed, an expired marker, the teacher, and a coloured label that tells history lessons apart
 * from regular ones. setData appends entries and clearData empties the list without redrawing.
 * Each row tap goes through the adapter's onClick, which reads the row position from its tag and
 * passes it to the listener with ITEM_CLICK and the tapped view.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.RecentBrowseBean;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentBrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    public List<RecentBrowseBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Of these codes, the adapter's onClick only ever sends ITEM_CLICK.
     */
    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;



    public RecentBrowseAdapter(Context context) {
        // The inflater is built once here and reused for every row.
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;

    }

    /**
     * Appends to the rows already listed; call clearData first to replace them.
     */
    public void setData(List<RecentBrowseBean> data) {
        dataList.addAll(data);
        this.notifyDataSetChanged();
    }

    public List<RecentBrowseBean> getData() {
        return dataList;
    }

    /**
     * Does not notify the RecyclerView; the next setData call redraws the rows.
     */
    public void clearData() {
        this.dataList.clear();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recent_browse, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RecentBrowseBean recentListBean = dataList.get(position);


        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        //课件名
        itemHolder.tv_class_name.setText(recentListBean.getClassName());
        itemHolder.tv_browse_time.setText(TimeUtil.getRelativeTime(mContext, recentListBean.getCreateTime()));
        //是否已经失效
        if (recentListBean.getValidState() != 1) {
            itemHolder.tv_invalid.setVisibility(View.VISIBLE);
        } else {
            itemHolder.tv_invalid.setVisibility(View.GONE);
        }

       //上次教老师
        itemHolder.tv_class_teacher.setText(recentListBean.getTeacher());
        //课件是什么类型,历史课还是上课课件
        if(recentListBean.getSourceWay()==3){
            // sourceWay 3 gets the history label in amber on pale yellow. Any other value gets the
            // lesson label in green on pale green.
            itemHolder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
            itemHolder.tv_class_label.setTextColor(Color.rgb(255,188,22));
            itemHolder.rl_browse_label.setBackgroundColor(Color.rgb(255,246,218));
        }else {
            itemHolder.tv_class_label.setText(mContext.getResources().getString(R.string.less_title));
            itemHolder.tv_class_label.setTextColor(Color.rgb(54,190,135));
            itemHolder.rl_browse_label.setBackgroundColor(Color.rgb(225,245,237));

        }
        itemHolder.itemView.setOnClickListener(this);

        // onClick reads this tag to find which row was tapped.
        itemHolder.itemView.setTag(R.id.tag_position,position);



    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v) {
        // Unboxes the stored Integer. The listener must be set before the first tap.
        int position= (int) v.getTag(R.id.tag_position);
        listener.onClick(position,ITEM_CLICK,v);

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv_class_name;
        TextView tv_class_label;
        TextView tv_class_teacher;
        TextView tv_browse_time;
        TextView tv_invalid;
        RelativeLayout rl_browse_label;


        ItemViewHolder(View itemView) {
            super(itemView);
            tv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            tv_class_label = (TextView) itemView.findViewById(R.id.tv_browse_label);
            tv_class_teacher = (TextView) itemView.findViewById(R.id.tv_class_teacher);
            tv_browse_time = (TextView) itemView.findViewById(R.id.browse_time);
            tv_invalid=(TextView)itemView.findViewById(R.id.tv_invalid);
            rl_browse_label = (RelativeLayout) itemView.findViewById(R.id.rl_browse_label);

        }
    }

    /**
     * Receives the row position, a click code and the tapped view.
     */
    public interface OnClickListener {

        void onClick(int position, int Click, View v);

    }

    /**
     * Public, so it can also be assigned directly instead of through setListener.
     */
    public OnClickListener listener;

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
}
