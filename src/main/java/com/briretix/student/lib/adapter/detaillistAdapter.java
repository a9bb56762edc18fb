/*
 * Backs a list of course items, each showing a running number, title and time plus either a play
 * icon for shop items or a pie chart of viewing progress for the rest. setData stores the items
 * and keeps fileIdList, the items' URLs in the same order; setProgress stores the progress
 * records. When a row is bound, setPieChart maps each record's fileId to a row through fileIdList
 * and draws watched versus remaining time, or a grey chart when there is no match. setShowPlayImg
 * switches rows to the non-playable look when they are next bound.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.detailFragment;
import com.briretix.student.lib.view.PieChartView;
import com.briretix.util.BriretixProp;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class detaillistAdapter extends BaseAdapter {

    Context context;
    List<detailFragment.detailItem> data;
    Logger logger = Logger.getLogger(detaillistAdapter.class);
    String http_pre;
    View.OnClickListener listener;
    /**
     * Parallel to data: entry i is the URL of item i, used to match progress records to rows.
     */
    List<String> fileIdList = new ArrayList<>();
    public JSONArray progressArray;
    /**
     * Rebuilt on each setPieChart call; entry i is the row index matched by progressArray record
     * i, or -1 when its fileId is not among the URLs.
     */
    public List<Integer> progressPosition = new ArrayList<>();
    boolean playShow=true;

    public detaillistAdapter(Context context) {
        this.context = context;
        http_pre = BriretixProp.getFile_server();
    }

    public void setData(List<detailFragment.detailItem> data) {
        this.data = data;
        notifyDataSetChanged();
        // Cleared and refilled in item order, so index i in fileIdList and in data is the same
        // item.
        fileIdList.clear();
        for (int i = 0; i < data.size(); i++) {
            String url = data.get(i).getUrl();
            fileIdList.add(url);
        }
    }
    /**
     * Only stores the flag; rows change when they are next bound.
     */
    public void setShowPlayImg(boolean showPlay){
        this.playShow=showPlay;
    }
    public void setProgress(JSONArray progressArray) {
        this.progressArray = progressArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        detailFragment.detailItem info = data.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_detail, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The number shown is one-based, so the first row reads 1.
        holder.number.setText(String.valueOf(position + 1));
        holder.title.setText(info.getTitle());
        holder.time.setText(info.getTime());
        // An item is playable when the flag is on, it has a URL and it allows preview; shop items
        // then show the number, play icon and preview label, while other items hide the number but
        // keep its space and show progress.
        if(playShow&&!TextUtils.isEmpty(info.getUrl())&&info.getPreview()) {
            if (info.isFromShop()) {
                holder.number.setVisibility(View.VISIBLE);
                holder.play.setImageResource(R.drawable.play);
                holder.pieChart.setVisibility(View.GONE);
                holder.preview.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.GONE);
            } else {
                holder.number.setVisibility(View.INVISIBLE);
                holder.play.setVisibility(View.GONE);
                holder.pieChart.setVisibility(View.VISIBLE);
                setPieChart(holder.pieChart, position, info);
            }
        }else{
            // Non-playable shop items show a no_play icon without time or preview label; other
            // items show a grey chart.
            if (info.isFromShop()) {
                holder.number.setVisibility(View.VISIBLE);
                holder.play.setImageResource(R.drawable.no_play);
                holder.pieChart.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.preview.setVisibility(View.GONE);
            } else {
                holder.number.setVisibility(View.INVISIBLE);
                holder.play.setVisibility(View.GONE);
                holder.pieChart.setVisibility(View.VISIBLE);
                setPieGrey(holder.pieChart);
            }
        }

        return convertView;
    }

    public void setPieChart(PieChartView pieChart, int position, detailFragment.detailItem info) {
        progressPosition.clear();
        if (progressArray == null) {
            setPieGrey(pieChart);
        } else {
            // Each call rebuilds the mapping from all records; indexOf returns the first matching
            // URL, so if two items share a URL the record maps to the earlier row.
            for (int i = 0; i < progressArray.length(); i++) {
                JSONObject record = progressArray.optJSONObject(i);
                progressPosition.add(fileIdList.indexOf(record.optString("fileId")));
            }

            if (progressPosition.contains(position)) {
                // When several records map to this row the last one wins; indices in
                // progressPosition line up with progressArray, so lastIndex picks that record.
                int lastIndex = progressPosition.lastIndexOf(position);
                int progress = progressArray.optJSONObject(lastIndex).optInt("progress");
                int duration = info.getDuration();
                List<PieChartView.PieceDataHolder> pieces = new ArrayList<PieChartView.PieceDataHolder>();

                // A zero duration is drawn as fully watched: one slice of 1.0 in the progress
                // colour and an empty remainder.
                if (duration == 0) {
                    pieces.add(new PieChartView.PieceDataHolder((float) 1.0, context.getResources().getColor(R.color.pdefault), ""));
                    pieces.add(new PieChartView.PieceDataHolder(0f, context.getResources().getColor(R.color.shop_search_bg), ""));
                } else {
                    // Progress is capped at the duration so the remainder is never negative; for
                    // duration 600 and progress 150 the slices are 150 and 450, and progress 700
                    // gives 600 and 0.
                    if (progress > duration) {
                        progress = duration;
                    }
                    pieces.add(new PieChartView.PieceDataHolder(progress, context.getResources().getColor(R.color.pdefault), ""));
                    pieces.add(new PieChartView.PieceDataHolder(duration - progress, context.getResources().getColor(R.color.shop_search_bg), ""));
                }
                pieChart.setData(pieces);
            } else {
                setPieGrey(pieChart);
            }
        }
    }

    /**
     * One slice in the same colour setPieChart uses for the unwatched remainder, used when no
     * progress is known for a row.
     */
    public void setPieGrey(PieChartView pieChart) {
        List<PieChartView.PieceDataHolder> pieces = new ArrayList<PieChartView.PieceDataHolder>();
        pieces.add(new PieChartView.PieceDataHolder(100, context.getResources().getColor(R.color.shop_search_bg), ""));
        pieChart.setData(pieces);
    }


    public static class ViewHolder {

        TextView number;
        TextView title;
        TextView time;
        TextView preview;
        ImageView play;
        PieChartView pieChart;
        View divider;

        ViewHolder(View view) {

            number = (TextView) view.findViewById(R.id.number);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);

            preview = (TextView) view.findViewById(R.id.preview);

            play = (ImageView) view.findViewById(R.id.play);

            pieChart = (PieChartView) view.findViewById(R.id.pie_chart);

            divider = view.findViewById(R.id.divider);

            // Stores the holder as the row's tag so getView reuses the looked-up views for
            // recycled rows.
            view.setTag(this);
        }
    }
}
