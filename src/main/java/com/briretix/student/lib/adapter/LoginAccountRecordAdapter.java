/*
 * Shows a list of strings in a RecyclerView, one row per string with its text and a delete icon.
 * Taps are not handled here: the delete icon and the row body both pass the row's string to the
 * Listener. To drop a row, the listener calls removeItem, which removes the string from the shared
 * list and animates the row out.
 */
package com.briretix.student.lib.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.student.lib.R;

import java.util.List;

public class LoginAccountRecordAdapter extends RecyclerView.Adapter<LoginAccountRecordAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so removeItem also changes the list the caller passed in.
     */
    private final List<String> mValues;
    private final Listener mListener;

    public LoginAccountRecordAdapter(List<String> items, Listener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * indexOf uses equals and finds only the first match, so only the first duplicate is removed;
     * an unknown value gives -1 and nothing happens.
     */
    public void removeItem(String value){
        int index = mValues.indexOf(value);
        if(index >= 0){
            mValues.remove(index);
            // Fired after the list change so the adapter's count and positions already match what
            // RecyclerView expects.
            notifyItemRemoved(index);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.login_record_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The handlers capture this bind's string and are replaced on every bind, so a recycled
        // view never reports a previous row's value.
        final String value = mValues.get(position);
        holder.mContentView.setText(value);
        holder.mDeleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap; the row stays until the listener calls removeItem.
                mListener.removeItem(value);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListener.clickedItem(value);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mContentView;
        public final ImageView mDeleteImageView;

        public ViewHolder(View view) {
            super(view);
            mContentView = (TextView) view.findViewById(R.id.content);
            mDeleteImageView = (ImageView) view.findViewById(R.id.delete_imageView);
        }

    }


    public interface Listener{

        void removeItem(String value);

        void clickedItem(String value);

    }

}
