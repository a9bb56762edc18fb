/*
 * Lists live classes in the order of the ids in liveClassList, looking each one up in
 * liveClassMap. Each row shows the topic, the time span with a weekday, today or date label,
 * whether the screen icon appears, and a countdown to or since the start. configData swaps both
 * collections and refreshes the list. The adapter is its own click listener: binding stores the
 * position and the minutes until start as tags on the row, and onClick reads them back and
 * forwards them to the OnClickListener set through setListener, which must be set before a row is
 * tapped.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.LiveInfoEntity;
import com.briretix.student.lib.model.TLiveClassMediaType;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public static final int PULL_VIEW = 10;
    public Context mContext;

    private LayoutInflater mInflater;
    private OnClickListener listener;
    /**
     * Gives the order and count of rows; liveClassMap holds the details, keyed by the same ids.
     */
    private List<Integer> liveClassList = new ArrayList<>();
    private HashMap<Integer, LiveInfoEntity> liveClassMap = new HashMap<>();
    /**
     * Start of the current week from TimeUtil.getMondayLong, computed on first use and kept for
     * the adapter's lifetime; 0 means not yet computed.
     */
    long mondayStamp = 0;

    public LiveClassAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void configData(List<Integer> liveClassList, HashMap<Integer, LiveInfoEntity> liveClassMap) {
        this.liveClassList = liveClassList;
        this.liveClassMap = liveClassMap;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == PULL_VIEW) {
            view = mInflater.inflate(R.layout.pull_refresh_bar_layout, parent, false);
            return new PullViewHolder(view);
        } else {
            view = mInflater.inflate(R.layout.recycleview_item_layout, parent, false);
            return new NormalViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Integer classId = liveClassList.get(position);
        LiveInfoEntity liveClass = liveClassMap.get(classId);
        // An id missing from the map leaves the row unbound, with no click handler or tags set by
        // this call.
        if (liveClass == null) {
            return;
        }
        NormalViewHolder viewHolder = (NormalViewHolder) holder;
        viewHolder.itemView.setTag(position);
        viewHolder.classNameTv.setText(liveClass.getTopic());
        setClassTime(liveClass, viewHolder);
        contralType(liveClass, viewHolder);
        // Seconds until the start, negative once the class has begun. Division truncates toward
        // zero, so a start 90,500 ms away gives 90.
        long secondL = (liveClass.getStartTime() - System.currentTimeMillis()) / 1000;
        setTextColor(secondL, viewHolder);
        setTime(viewHolder.beginTimeTv, secondL);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.tag_position, position);
        // secondL / 60 is a long and is boxed to Long, which the (long) cast in onClick relies on.
        holder.itemView.setTag(R.id.tag_minute, secondL / 60);
    }

    private void setClassTime(LiveInfoEntity liveClass, NormalViewHolder viewHolder) {
        String startTimeStr = TimeUtil.format(liveClass.getStartTime(), TimeUtil.formatStringYMDHM_POINT);
        String endTimeStr = TimeUtil.format(liveClass.getEndTime(), TimeUtil.formatStringYMDHM_POINT);
        // Splits on whitespace, so formatStringYMDHM_POINT has to put a space between the date and
        // the time; time becomes start time - end time.
        String date = startTimeStr.split("\\s+")[0];
        String time = startTimeStr.split("\\s+")[1] + "-" + endTimeStr.split("\\s+")[1];
        if (mondayStamp == 0) {
            mondayStamp = TimeUtil.getMondayLong();
        }
        // The week spans 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int.
        // Classes inside it show the weekday, or the today string when the weekday equals today's;
        // others show the date.
        if (mondayStamp < liveClass.getStartTime() && liveClass.getStartTime() < mondayStamp + 7 * 24 * 3600 * 1000) {
            String w = TimeUtil.getWeek(mContext, liveClass.getStartTime(), "");
            if (w.equals(TimeUtil.getWeek(mContext, System.currentTimeMillis(), ""))) {
                viewHolder.classTimeTv.setText(time + "  " + mContext.getResources().getString(R.string.today));
            } else {
                viewHolder.classTimeTv.setText(time + "  " + w);
            }
        } else {
            viewHolder.classTimeTv.setText(time + "  " + date);
        }
    }

    private void contralType(LiveInfoEntity liveClass, NormalViewHolder viewHolder) {
        // AUDIO is tested before VIDEO, so a type with both bits hides the screen icon; a type
        // with neither leaves the icon as it was.
        if ((liveClass.getMediaType() & TLiveClassMediaType.LIVE.getValue()) != 0) {
            if ((liveClass.getMediaType() & TLiveClassMediaType.AUDIO.getValue()) != 0) {
                viewHolder.imageScreen.setVisibility(View.GONE);
            } else if ((liveClass.getMediaType() & TLiveClassMediaType.VIDEO.getValue()) != 0) {
                viewHolder.imageScreen.setVisibility(View.VISIBLE);
            }
        } else {
            if ((liveClass.getMediaType() & TLiveClassMediaType.AUDIO.getValue()) != 0) {
                viewHolder.imageScreen.setVisibility(View.GONE);
            } else if ((liveClass.getMediaType() & TLiveClassMediaType.VIDEO.getValue()) != 0) {
                viewHolder.imageScreen.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setTextColor(long secondL, NormalViewHolder viewHolder) {
        if (secondL < 0) {
            viewHolder.intoLiveclassTv.setText(R.string.liveclass_processing);
        } else {
            viewHolder.intoLiveclassTv.setText(R.string.liveclass_enter_class);
        }
        // Green when secondL / 60 is at most 4, i.e. fewer than 300 seconds to go or already
        // started: 299 s gives 4 and green, while 300 s gives 5 and grey.
        if (secondL / 60 <= 4) {
            viewHolder.intoLiveclassTv.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            viewHolder.intoLiveclassTv.setTextColor(mContext.getResources().getColor(R.color.liveclass_grey));
        }
    }

    private void setTime(TextView beginTimeTv, long secondL) {
        // Zero takes the else branch and reads as started 0 minutes ago.
        if (secondL > 0) {
            //已经开始的直播课secondL为负值,未开始的为正值
            if (secondL >= 24 * 3600) {
                // Whole units, truncated: 90,000 s gives 1 day and 7,200 s gives 2 hours.
                beginTimeTv.setText(setTextGreen((secondL / (24 * 3600))));
                beginTimeTv.append(mContext.getString(R.string.time_util_day));
            } else if (secondL >= 3600) {
                beginTimeTv.setText(setTextGreen(secondL / 3600));
                beginTimeTv.append(mContext.getString(R.string.time_util_hour));
            } else if (secondL >= 60 * 5) {
                // Minutes are rounded up by adding one after truncation: 400 s gives 6 + 1 = 7.
                // Below 300 s the same count is shown in red, e.g. 120 s gives 3.
                beginTimeTv.setText(setTextGreen((secondL / 60) + 1));
                beginTimeTv.append(mContext.getString(R.string.time_util_minutes));
            } else {
                beginTimeTv.setText(setTextRed((secondL / 60) + 1));
            }
        } else {
            // Started classes show whole minutes since the start: -130 s gives -2, negated to 2.
            beginTimeTv.setText(setTextClassBegin(-(secondL / 60)));
        }
    }

    @Override
    public int getItemCount() {
        return liveClassList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View v) {
        // Both tags are set in onBindViewHolder; the casts unbox the Integer and Long stored
        // there.
        listener.onClick(v, (int) v.getTag(R.id.tag_position), (long) v.getTag(R.id.tag_minute));
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the will-start text with the minute unit and colours the first occurrence of the
     * number's digits over their length.
     */
    private SpannableStringBuilder setTextRed(long value) {
        String s = String.valueOf(value);
        String all = mContext.getString(R.string.liveclass_will_start) + " " + value + " " + mContext.getString(R.string.time_util_minutes);
        int star = all.indexOf(s);
        int end = s.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        builder.setSpan(span, star, star + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The unit is appended by setTime after this text; the colour is the green resource rather
     * than Color.RED.
     */
    private SpannableStringBuilder setTextGreen(long value) {
        String s = String.valueOf(value);
        String all;
        if (value <= 0) {
            all = mContext.getString(R.string.liveclass_already_start) + " " + value + " ";
        } else {
            all = mContext.getString(R.string.liveclass_will_start) + " " + value + " ";
        }
        int star = all.indexOf(s);
        int end = s.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
        builder.setSpan(span, star, star + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * value is the number of minutes since the start, already negated by setTime.
     */
    private SpannableStringBuilder setTextClassBegin(long value) {
        String s = String.valueOf(value);
        String all = mContext.getString(R.string.liveclass_already_start) + " " + value + " " +
                mContext.getString(R.string.time_util_minutes);
        int star = all.indexOf(s);
        int end = s.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(all);
        ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green));
        builder.setSpan(span, star, star + end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public interface OnClickListener {
        void onClick(View view, int position, long secondL);
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView beginTimeTv;
        public TextView classNameTv;
        public TextView classTimeTv;
        public TextView intoLiveclassTv;
        public ImageView imageScreen;

        public NormalViewHolder(View itemView) {
            super(itemView);
            beginTimeTv = (TextView) itemView.findViewById(R.id.class_begin_time);
            classNameTv = (TextView) itemView.findViewById(R.id.class_name);
            classTimeTv = (TextView) itemView.findViewById(R.id.class_time);
            imageScreen = (ImageView) itemView.findViewById(R.id.image_screen);
            intoLiveclassTv = (TextView) itemView.findViewById(R.id.into_liveclass_tv);
            CardView cardView = (CardView) itemView.findViewById(R.id.view);
            // CardView takes these values in pixels, so the look varies with screen density.
            cardView.setRadius(8);
            cardView.setCardElevation(5);
            cardView.setContentPadding(3, 3, 3, 3);
        }
    }

    public class PullViewHolder extends RecyclerView.ViewHolder {
        public PullViewHolder(View itemView) {
            super(itemView);
        }
    }
}
