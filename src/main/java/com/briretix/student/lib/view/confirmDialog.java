package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a title, an ok and a cancel button. Without a listener both buttons close it.
 */
public class confirmDialog extends Dialog {

    public interface OnClickListener {
        void onOk(confirmDialog dialog);

        void onCancel(confirmDialog dialog);
    }

    private OnClickListener mListener;

    public confirmDialog(Context context, int title, int content, int ok, int cancel) {
        this(context, context.getString(title), context.getString(content), context.getString(ok), context.getString(cancel));
    }

    public confirmDialog(Context context, String title, String content, String ok, String cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        ViewCompat.setBackground(root, background);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.rgb(51, 51, 51));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding((int) (16 * density), (int) (20 * density), (int) (16 * density), 0);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.rgb(102, 102, 102));
        contentView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * density);
        contentView.setPadding(padding, padding, padding, (int) (20 * density));
        root.addView(contentView);

        View divider = new View(context);
        divider.setBackgroundColor(Color.rgb(229, 229, 229));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView cancelView = new TextView(context);
        cancelView.setText(cancel);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelView.setTextColor(Color.rgb(153, 153, 153));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel(confirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View line = new View(context);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView okView = new TextView(context);
        okView.setText(ok);
        okView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        okView.setTextColor(Color.rgb(54, 190, 135));
        okView.setGravity(Gravity.CENTER);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOk(confirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(okView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
