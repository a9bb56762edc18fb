/*
 * Shows past class records in a RecyclerView, one card per HistoryClassEntity.RsBean, with title,
 * teacher, formatted duration, cover image, favourite star and a date header. The list only grows
 * through setData, which appends, until clearData empties it. onBindViewHolder fills each card and
 * calls setDate, which compares the record's day with the record just above it to decide whether
 * to show the header. The adapter is its own click listener: each clickable view carries its
 * position under R.id.tag_position, and onClick turns the view id into ITEM_CLICK, MORE_IMAGE or
 * COLLECTION before passing it to the listener given in setListener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.HistoryClassEntity;
import com.briretix.student.lib.util.Res;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public List<HistoryClassEntity.RsBean> dataList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Action codes passed as the type argument of OnClickListener.onClick, so the caller can tell
     * which part of a card was tapped.
     */
    public static final int ITEM_CLICK = 0;
    public static final int MORE_IMAGE = 1;
    public static final int COLLECTION = 2;
    public OnClickListener listener;

    public RecordAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    /**
     * Appends to the current list rather than replacing it, so repeated calls accumulate records;
     * call clearData first to start over.
     */
    public void setData(List<HistoryClassEntity.RsBean> data) {
        dataList.addAll(data);
        notifyDataSetChanged();
    }
    public List<HistoryClassEntity.RsBean> getData() {
        return dataList;
    }
    /**
     * Empties the list without notifying the RecyclerView, so the visible cards change only when
     * notifyDataSetChanged runs, for example in the next setData.
     */
    public void clearData(){
        dataList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.recycleview_item_history_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        HistoryClassEntity.RsBean dto = dataList.get(position);
        ItemViewHolder mHolder = (ItemViewHolder) holder;
        mHolder.tvTeacherName.setText(dto.getTeacherName());
        int attachment = dto.getFileCommon().getAttachment();
        boolean condition;
        // The more button shows when the record has a class exam or a nonzero attachment value;
        // INVISIBLE keeps its space in the layout so the row does not shift.
        if (dto.isExistClassExam()||attachment!=0) {
            condition = true;
        } else {
            condition = false;
        }
        mHolder.moreImage.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
        // Long titles are cut to their first 29 characters plus "...", so a 40-character
        // description shows as 32 characters; descriptions of 29 or fewer characters are shown
        // unchanged.
        if (dto.getShortDesc().length() >= 30) {
            mHolder.tvTitle.setText(dto.getShortDesc().substring(0, 29) + "...");
        } else {
            mHolder.tvTitle.setText(dto.getShortDesc());
        }
        // Durations are in seconds: one hour or more becomes HH:MM:SS, less becomes MM:SS, with
        // each part padded to two digits.
        if (dto.getDuration() >= 3600) {
            int mDuration = dto.getDuration();
            int hour = mDuration / 3600;
            // minute is total minutes minus whole hours; for 3725 s: hour = 1, h = 62, minute = 2,
            // s = 5, giving "01:02:05".
            int h = mDuration / 60;
            int minute = h - hour * 60;
            int s = mDuration % 60;
            StringBuilder sb = new StringBuilder();
            if (hour <= 9) {
                sb.append(0);
            }
            sb.append(hour).append(":");
            if (minute <= 9) {
                sb.append(0);
            }
            sb.append(minute).append(":");
            if (s <= 9) {
                sb.append(0);
            }
            sb.append(s);
            mHolder.durationTv.setText(sb.toString());
        } else {
            // For 125 s this gives minute = 2, s = 5 and the text "02:05"; minute stays below 60
            // here because the duration is under 3600.
            int minute = dto.getDuration() / 60;
            int s = dto.getDuration() % 60;
            StringBuilder sb = new StringBuilder();
            if (minute <= 9) {
                sb.append(0);
            }
            sb.append(minute).append(":");
            if (s <= 9) {
                sb.append(0);
            }
            sb.append(s);
            mHolder.durationTv.setText(sb.toString());
        }
        UrlImageViewHelper.setUrlDrawable(mHolder.imageCover, Res.getCoverImag(dataList.get(position).getFileCommon().getCover()), R.drawable.defaultcourseover2);
        setDate(position, dto,mHolder);
        // Both icon states are set explicitly because the holder may be recycled from a card that
        // showed the other state.
        if(dto.isCollection()){
            mHolder.collection.setImageResource(R.drawable.collection_yellow);
        }else{
            mHolder.collection.setImageResource(R.drawable.collection_white);
        }
        mHolder.itemView.setOnClickListener(this);
        mHolder.moreImage.setOnClickListener(this);
        mHolder.collection.setOnClickListener(this);
        // The position is stored as a tag on every clickable view at bind time, since onClick
        // receives only the view; re-binding a recycled holder overwrites the old position.
        mHolder.itemView.setTag(R.id.tag_position, position);
        mHolder.moreImage.setTag(R.id.tag_position, position);
        mHolder.collection.setTag(R.id.tag_position, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holds the card's views, looked up once per inflated layout; the CardView gets a fixed radius
     * of 4 and elevation of 2 here, in pixels.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvTeacherName;
        private TextView durationTv;
        TextView dateTv;
        RelativeLayout rl2;
        ImageView moreImage;
        ImageView collection;
        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.textview_title_record);
            tvTeacherName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
            imageCover = (ImageView) itemView.findViewById(R.id.image_cover_history);
            durationTv = (TextView) itemView.findViewById(R.id.tv_duration);
            dateTv = (TextView) itemView.findViewById(R.id.date_divider);
            rl2 =(RelativeLayout) itemView.findViewById(R.id.rl2);
            moreImage= (ImageView) itemView.findViewById(R.id.more_image);
            collection= (ImageView) itemView.findViewById(R.id.image_collection);
            CardView cv = (CardView) itemView.findViewById(R.id.cardview_history);
            cv.setRadius(4);
            cv.setCardElevation(2);
        }
    }

    // The date header is shown only for the first item of each day
    private void setDate(int position, HistoryClassEntity.RsBean dto,ItemViewHolder mHolder) {
        // Only the immediately preceding record is compared, so headers appear once per day only
        // when dataList is ordered by creation day; position 0 always gets a header.
        if (position != 0 && TimeUtil.format(dto.getCreateTime(),TimeUtil.formatStringYMD)
                .equals(TimeUtil.format(dataList.get(position - 1).getCreateTime(),TimeUtil.formatStringYMD))) {
            mHolder.rl2.setVisibility(View.GONE);
        } else {
            mHolder.rl2.setVisibility(View.VISIBLE);
            // The first four characters of the YMD text are compared with the current calendar
            // year: records from this year show month and day, older ones show the full date, each
            // followed by the weekday from TimeUtil.getWeek2.
            if(TimeUtil.format(dto.getCreateTime(),TimeUtil.formatStringYMD).substring(0, 4).equals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))){
                mHolder.dateTv.setText(TimeUtil.format(dto.getCreateTime(),TimeUtil.formatStringMD_point)+" "+TimeUtil.getWeek2(mContext,dto.getCreateTime(),""));
            }else {
                mHolder.dateTv.setText(TimeUtil.format(dto.getCreateTime(),TimeUtil.formatStringYMDd)+" "+TimeUtil.getWeek2(mContext,dto.getCreateTime(),""));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Reads back the position stored at bind time; only views tagged in onBindViewHolder are
        // registered with this listener.
        int position = (int) view.getTag(R.id.tag_position);
        int id = view.getId();
        // Any id other than the more button and the star, including the card itself, maps to
        // ITEM_CLICK.
        if (id == R.id.more_image) {
            listener.onClick(position, MORE_IMAGE,view);
        } else if (id == R.id.image_collection) {
            listener.onClick(position, COLLECTION,view);
        } else {
            listener.onClick(position, ITEM_CLICK,view);
        }
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onClick(int position, int type,View view);
    }
}
