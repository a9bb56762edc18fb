/*
 * Shows a list of strings in a rounded white dialog and reports the tapped row's position. mData
 * is the one list the adapter reads, so setData refills it in place and notifies the adapter
 * instead of building a new one. Tapping an item dismisses the dialog, then passes the listener a
 * position that indexes the list last given to setData.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices; picking one closes the dialog and reports its position.
 */
public class listDialog extends Dialog {

    public interface OnClickListener {
        void onClick(int which);
    }

    /**
     * Handed to the adapter at construction; it must be changed in place, never reassigned, or the
     * adapter would keep showing the old list.
     */
    private List<String> mData = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private OnClickListener mListener;

    public listDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Final because the anonymous adapter's getView reads it.
        final float density = context.getResources().getDisplayMetrics().density;

        ListView listView = new ListView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        ViewCompat.setBackground(listView, background);
        listView.setDivider(new ColorDrawable(Color.rgb(229, 229, 229)));
        listView.setDividerHeight(1);
        // Layout resource 0 is passed because getView is overridden and builds its own TextView,
        // so the superclass never inflates anything.
        mAdapter = new ArrayAdapter<String>(context, 0, mData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused as they are and only new rows get styled; every row
                // gets its text set.
                TextView item = (TextView) convertView;
                if (item == null) {
                    item = new TextView(getContext());
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    item.setTextColor(Color.rgb(51, 51, 51));
                    item.setGravity(Gravity.CENTER);
                    // Rows are at least 50 dp tall, for example 150 px at density 3, and grow when
                    // the text wraps.
                    item.setMinHeight((int) (50 * density));
                }
                item.setText(getItem(position));
                return item;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(position);
                }
            }
        });

        setContentView(listView);
        // Applies the same transparent background and 80% width that fitWindow gives the other
        // dialogs.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Copies the items, so later changes to the caller's list do not show. An empty list gives an
     * empty box, and data must not be null because addAll rejects it.
     */
    public void setData(List<String> data) {
        mData.clear();
        mData.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
