/*
 * Shows collected items as rows wrapped in a SlidingMenu, each with a name, teacher, formatted
 * duration, source label and validity marker. The adapter stores one open menu, through
 * holdOpenMenu and closeOpenMenu, and one scrolling menu, through its getter and setter, for other
 * code to coordinate. Tapping a menu button first closes the held open menu and then reports
 * onMenuClick. Tapping the content reports onContentClick with the position captured at bind time.
 */
package com.briretix.student.lib.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CollectionBean;
import com.briretix.student.lib.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课收藏适配器
 */

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.MyViewHolder> {
    private List<CollectionBean> mData = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private com.briretix.student.lib.adapter.MyCollectionAdapter.OnClickListener mOnClickListener;
    /**
     * Only stored and returned here.
     */
    private SlidingMenu mScrollingMenu;
    /**
     * The menu that closeOpenMenu will close.
     */
    private SlidingMenu mOpenMenu;

    public interface OnClickListener {
        void onMenuClick(int position);

        void onContentClick(int position);
    }

    public SlidingMenu getScrollingMenu() {
        return mScrollingMenu;
    }

    public void setScrollingMenu(SlidingMenu scrollingMenu) {
        mScrollingMenu = scrollingMenu;
    }

    public void holdOpenMenu(SlidingMenu openMenu) {
        mOpenMenu = openMenu;
    }

    /**
     * Forgets the menu only when it was open; a held menu that is already closed stays referenced.
     */
    public void closeOpenMenu() {
        if (mOpenMenu != null && mOpenMenu.isOpen()) {
            mOpenMenu.closeMenu();
            mOpenMenu = null;
        }
    }

    public MyCollectionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Appends instead of replacing; call clearData first to replace the contents.
     */
    public void setData(List<CollectionBean> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public List<CollectionBean> getData() {
        return mData;
    }

    /**
     * Does not notify, so the rows change only at the next setData or notify call.
     */
    public void clearData(){
        mData.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_my_collection, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        CollectionBean data = mData.get(position);
        holder.tv_class_name.setText(data.getClass_name());
        holder.tv_class_teacher.setText(data.getClass_teacher());
        // Durations are in seconds. An hour or more prints HH:MM:SS, for example 3725 gives hour
        // 1, minute 62-60=2, second 5, so "01:02:05". From 100 hours on, the hour takes more
        // digits.
        if (data.getClass_duration() >= 3600) {
            int duration = data.getClass_duration();
            int hour = duration / 3600;
            int minute = duration / 60 - hour * 60;
            int second = duration % 60;
            StringBuilder stringBuilder = new StringBuilder();
            if (hour <= 9) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hour);
            stringBuilder.append(":");
            if (minute <= 9) {
                stringBuilder.append(0);
            }
            stringBuilder.append(minute);
            stringBuilder.append(":");
            if (second <= 9) {
                stringBuilder.append(0);
            }
            stringBuilder.append(second);
            holder.tv_class_duration.setText(stringBuilder.toString());
        } else {
            // Under an hour prints MM:SS, for example 125 gives "02:05".
            int minute = data.getClass_duration() / 60;
            int second = data.getClass_duration() % 60;
            StringBuilder stringBuilder = new StringBuilder();
            if (minute <= 9) {
                stringBuilder.append(0);
            }
            stringBuilder.append(minute);
            stringBuilder.append(":");
            if (second <= 9) {
                stringBuilder.append(0);
            }
            stringBuilder.append(second);
            holder.tv_class_duration.setText(stringBuilder.toString());
        }
        holder.rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any open menu before the tap is reported.
                closeOpenMenu();
                if (mOnClickListener != null) {
                    mOnClickListener.onMenuClick(position);
                }
            }
        });
        holder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {
            @Override
            public void onClick() {
                if (mOnClickListener != null) {
                    mOnClickListener.onContentClick(position);
                }
            }
        });
        // Source way 3 gets the history label in yellow; any other value gets the lesson label in
        // green.
        if (data.getSourceWay() == 3) {
            holder.tv_class_label.setText(mContext.getResources().getString(R.string.history_module_name));
            holder.tv_class_label.setTextColor(Color.rgb(255, 188, 22));
            holder.rl_class_label.setBackgroundColor(Color.rgb(255, 246, 218));
        } else {
            holder.tv_class_label.setText(mContext.getResources().getString(R.string.less_title));
            holder.tv_class_label.setTextColor(Color.rgb(54, 190, 135));
            holder.rl_class_label.setBackgroundColor(Color.rgb(225, 245, 237));
        }
        // Only a valid state of 1 hides the invalid marker; any other value shows it.
        if (data.getValidState() == 1) {
            holder.tv_valid.setVisibility(View.GONE);
        } else {
            holder.tv_valid.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_class_name;
        TextView tv_class_label;
        TextView tv_class_teacher;
        TextView tv_class_duration;
        LinearLayout content;
        SlidingMenu slidingMenu;
        RelativeLayout rl_menu;
        TextView tv_valid;
        RelativeLayout rl_class_label;

        MyViewHolder(View itemView) {
            super(itemView);
            tv_class_name = (TextView) itemView.findViewById(R.id.tv_class_name);
            tv_class_label = (TextView) itemView.findViewById(R.id.tv_class_label);
            tv_class_teacher = (TextView) itemView.findViewById(R.id.tv_class_teacher);
            tv_class_duration = (TextView) itemView.findViewById(R.id.tv_class_duration);
            content = (LinearLayout) itemView.findViewById(R.id.content);
            slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            rl_menu = (RelativeLayout) itemView.findViewById(R.id.rl_menu);
            tv_valid = (TextView) itemView.findViewById(R.id.tv_invalid2);
            rl_class_label = (RelativeLayout) itemView.findViewById(R.id.rl_class_label);
        }
    }
}
