/*
 * Shows a list of score changes in a RecyclerView, each row with the score source text, the score
 * value and the date. setData swaps in the caller's list and redraws; onBindViewHolder reads each
 * ScoreRecordEntity by position and fills the three text views held by ViewHolder.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.model.ScoreRecordEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreRecordAdapter extends RecyclerView.Adapter<ScoreRecordAdapter.ViewHolder> {
    List<ScoreRecordEntity> mValue;
    Context mContext;

    public ScoreRecordAdapter(Context context) {
        mValue = new ArrayList<>();
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes the caller makes to it show up
     * after the next notify.
     */
    public void setData(List<ScoreRecordEntity> value) {
        mValue = value;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_score_record,parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScoreRecordEntity value = mValue.get(position);
        holder.itemTopicTV.setText(value.getScoreSource(mContext));
        holder.itemScoreChangedTV.setText(String.valueOf(value.getScore()));
        // Created on each bind; formats the time, taken as milliseconds since the epoch, as
        // year-month-day in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String time = format.format(new Date(value.getTime()) );
        holder.itemTimeTV.setText(time);
    }

    @Override
    public int getItemCount() {
        return mValue.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView itemTopicTV;
        public TextView itemScoreChangedTV;
        public TextView itemTimeTV;
        public ViewHolder(View itemView) {
            super(itemView);

            itemTopicTV = (TextView) itemView.findViewById(R.id.itemTopic);
            itemScoreChangedTV = (TextView) itemView.findViewById(R.id.itemScoreChanged);
            itemTimeTV = (TextView) itemView.findViewById(R.id.itemTime);

        }
    }
}
