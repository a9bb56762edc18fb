/*
 * Shows a fixed list of four entries whose titles come from string resources, and reports the
 * tapped position to a Listener. Positions 1 and 2 are dimmed and made unclickable, so only taps
 * on 0 and 3 reach the listener.
 */
package com.briretix.student.lib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

public class FileBrowseAdapter extends RecyclerView.Adapter {

    String[] mValues;
    Context mContext;
    Listener mListener;

    public FileBrowseAdapter(Context mContext, Listener mListensor) {
        this.mContext = mContext;
        mListener = mListensor;
        // The array order fixes the positions the listener receives: 0 my_collect, 1 my_file, 2
        // teach_file, 3 org_file.
        mValues = new String[]{mContext.getString(R.string.my_collect), mContext.getString(R.string.my_file), mContext.getString(R.string.teach_file), mContext.getString(R.string.org_file)};
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_file_browse, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleTV.setText(mValues[position]);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time and passed straight through.
                mListener.itemClicked(position);
            }
        });
        // This must follow setOnClickListener, which makes the view clickable again. The else
        // branch restores full opacity and clickability for recycled holders.
        if (position == 1 || position == 2) {
            viewHolder.linearLayout.setAlpha(0.4f);
            viewHolder.itemView.setClickable(false);
        } else {
            viewHolder.linearLayout.setAlpha(1.0f);
            viewHolder.itemView.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.title);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.item_layout);
        }
    }

    public interface Listener {
        void itemClicked(int position);
    }

}
