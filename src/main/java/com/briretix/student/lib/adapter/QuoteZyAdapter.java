/*
 * Lists files and folders for picking, in either a grid or a list layout chosen when the adapter
 * is built. Each row shows a name, a relative time and a cover picked by file type. Folders show
 * an icon and an item count; Upime and RichUpime files show a cover picture and can be selected;
 * Polyv and all other types are dimmed. Only one file can be selected at a time, and
 * checkedPosition holds that row (-1 means none); tapping toggles the selection and redraws every
 * row. Every tap, on a folder too, is passed on to the ClickListener by position, so setListener
 * must be called first.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.briretix.student.lib.R;
import com.briretix.student.lib.model.CommonFileEntity;
import com.briretix.student.lib.util.ConstDef;
import com.briretix.student.lib.util.CoverUtil;
import com.briretix.student.lib.view.RoundImageView;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class QuoteZyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    public List<CommonFileEntity> dataList = new ArrayList<>();

    /**
     * A row index, not an item. setData and clearData leave it unchanged.
     */
    public int checkedPosition = -1;

    /**
     * The one-argument constructor keeps GRID.
     */
    private ConstDef.RecyclerViewShowStyleType showType= ConstDef.RecyclerViewShowStyleType.GRID;

    public QuoteZyAdapter(Context context) {
        this.mContext = context;
    }

    public QuoteZyAdapter(Context context,ConstDef.RecyclerViewShowStyleType type) {
        this.mContext = context;
        this.showType = type;
    }


    /**
     * Replaces the contents, unlike the appending setData in the other list adapters.
     */
    public void setData(List<CommonFileEntity> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain the ids MyViewHolder looks up, because both are bound by the
        // same holder.
        if(showType== ConstDef.RecyclerViewShowStyleType.GRID) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.quote_zy_item_layout, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_doc_file_list, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder myHolder = (MyViewHolder) holder;
        final CommonFileEntity objBean = dataList.get(position);

        myHolder.titleTv.setText(objBean.getName());
        myHolder.dateTv.setText(TimeUtil.getRelativeTime(mContext,objBean.getCreateTime() ));

        // A folder uses full opacity and shows its fileCount plus a unit string instead of a
        // duration.
        if (objBean.getType() == ConstDef.CommonFileType.Dir.getValue()) {
            myHolder.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.file_type_folder));
            myHolder.coverRl.setBackgroundResource(R.color.transparent);
            myHolder.titleTv.setAlpha(1);
            myHolder.dateTv.setAlpha(1);
            myHolder.durationTv.setAlpha(1);
            myHolder.itemView.setClickable(true);
            myHolder.durationTv.setText(objBean.fileCount + mContext.getString(R.string.myfile_item_unit));
        } else {
            if (objBean.getType() == ConstDef.CommonFileType.Upime.getValue() || objBean.getType() == ConstDef.CommonFileType.RichUpime.getValue()) {
                // A cover that starts with "http" is used as a full URL. Otherwise it is a
                // relative path whose prefix depends on locationPath.
                if (objBean.getCover() != null && objBean.getCover().indexOf("http") == 0) {
                    UrlImageViewHelper.setUrlDrawable(myHolder.coverImage, objBean.getCover());
                } else {
                    // Only "qa" and "nmini" have a prefix. Any other locationPath leaves url empty
                    // and falls through to a default picture.
                    String url = "";
                    if(objBean.getLocationPath().equals("qa")){
                        url= CoverUtil.getInstance().getQaCover()+objBean.getCover();
                    }else if(objBean.getLocationPath().equals("nmini")){
                        url= CoverUtil.getInstance().getMiniCover()+objBean.getCover();
                    }

                    if (url != null && url.length() > 0) {
                        UrlImageViewHelper.setUrlDrawable(myHolder.coverImage, url);
                    } else {
                        // The default picture is picked from the creation time in seconds; for
                        // example, createTime 1500000 ms gives posId 1500.
                        int posId = (int)(objBean.getCreateTime()/1000);
                        myHolder.coverImage.setImageResource(ConstDef.getDefaultPicId(posId));
                    }
                }
                // Redraws the selection frame, so recycled rows do not keep the previous row's
                // highlight.
                myHolder.coverRl.setBackgroundResource(checkedPosition == position ?R.drawable.class_choose_layout:R.drawable.corner_bg);

                myHolder.titleTv.setAlpha(1);
                myHolder.dateTv.setAlpha(1);
                myHolder.durationTv.setAlpha(1);
                myHolder.itemView.setClickable(true);
            } else if (objBean.getType() == ConstDef.CommonFileType.Polyv.getValue()) {
                if (objBean.getCover() != null && objBean.getCover().indexOf("http") == 0) {
                    UrlImageViewHelper.setUrlDrawable(myHolder.coverImage, objBean.getCover());
                } else {
                    myHolder.coverImage.setImageResource(R.drawable.file_type_video);
                }
                myHolder.coverRl.setBackgroundResource(R.color.transparent);
                // Polyv videos and other types are shown at 40% opacity and marked not clickable.
                myHolder.titleTv.setAlpha(0.4f);
                myHolder.dateTv.setAlpha(0.4f);
                myHolder.durationTv.setAlpha(0.4f);
                myHolder.itemView.setClickable(false);
            } else {
                if(objBean.name != null){
                    // The icon is chosen from location; when name is null the image is not
                    // changed.
                    myHolder.coverImage.setImageResource(ConstDef.doctypeIconWithFileName(objBean.location));
                }
                myHolder.coverRl.setBackgroundResource(R.color.transparent);
                myHolder.titleTv.setAlpha(0.4f);
                myHolder.dateTv.setAlpha(0.4f);
                myHolder.durationTv.setAlpha(0.4f);
                myHolder.itemView.setClickable(false);
            }
            // Duration is in seconds, split into minutes and seconds; for example, 125 gives 2 and
            // 5.
            myHolder.durationTv.setText(mContext.getResources().getString(R.string.record_time_minutes, (int) objBean.getDuration() / 60, (int) objBean.getDuration() % 60));
        }

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Upime and RichUpime taps change the selection. A tap on the selected row
                // clears it back to -1.
                if (objBean.getType() != ConstDef.CommonFileType.Dir.getValue()) {
                    if (objBean.getType() == ConstDef.CommonFileType.Upime.getValue() || objBean.getType() == ConstDef.CommonFileType.RichUpime.getValue()) {
                        if (checkedPosition != position) {
                            myHolder.coverRl.setBackgroundResource(R.drawable.class_choose_layout);
                            checkedPosition = position;

                        } else {
                            myHolder.coverRl.setBackgroundResource(R.drawable.corner_bg);
                            checkedPosition = -1;

                        }
                        // Redraws every row, so the row that was selected before loses its frame.
                        notifyDataSetChanged();
                    }
                }
                // Called for every tap, folders included, after any change to the selection.
                mListener.click(position);
            }
        });


    }

    private ClickListener mListener;

    public interface ClickListener {
        void click(int position);

    }

    public void setListener(ClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Caches the child views both layouts share.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RoundImageView coverImage;
        TextView titleTv;
        TextView dateTv;

        TextView durationTv;

        RelativeLayout coverRl;

        public MyViewHolder(View itemView) {
            super(itemView);
            coverImage = (RoundImageView) itemView.findViewById(R.id.cover_iv);
            titleTv = (TextView) itemView.findViewById(R.id.collect_title_tv);
            dateTv = (TextView) itemView.findViewById(R.id.date_tv);
            durationTv = (TextView) itemView.findViewById(R.id.collect_duration_tv);
            coverRl=(RelativeLayout)itemView.findViewById(R.id.cover_rl);
        }
    }
}
