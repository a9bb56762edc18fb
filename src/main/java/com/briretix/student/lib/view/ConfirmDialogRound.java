/*
 * Builds a white, rounded confirm dialog entirely in code: a vertical column of three text lines
 * that start hidden, a thin divider, and a row holding a cancel and an ok button split by a
 * one-pixel line. setContent decides which lines show, and setListener routes the two buttons.
 * Without a listener, either button just dismisses the dialog. With a listener set, the dialog
 * does not close itself, so the listener's sure and cancle must dismiss it if that is wanted. okTv
 * is public so callers can change the ok button after construction.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.student.lib.R;

/**
 * A rounded (iOS-like) dialog with up to three lines of text and a cancel and an ok button.
 */
public class ConfirmDialogRound extends Dialog {

    /**
     * Callback for the two buttons: sure is called by the ok button, cancle by the cancel button.
     */
    public interface ClickListener {
        void sure();

        void cancle();
    }

    public TextView okTv;
    /**
     * Fixed at three. setContent indexes it by position, so its length has to match that method's
     * three arguments.
     */
    private TextView[] mLines = new TextView[3];
    private ClickListener mListener;

    public ConfirmDialogRound(Context context, int themeResId) {
        super(context, themeResId);
        // Must run before setContentView further down, because the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Multiplier from dp to pixels; at density 2.0 the 12dp corner radius becomes 24px.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        ViewCompat.setBackground(root, background);
        root.setPadding(0, (int) (12 * density), 0, 0);

        for (int i = 0; i < mLines.length; i++) {
            TextView line = new TextView(context);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            line.setTextColor(Color.rgb(51, 51, 51));
            line.setGravity(Gravity.CENTER);
            line.setPadding((int) (16 * density), (int) (4 * density), (int) (16 * density), (int) (4 * density));
            // GONE rather than INVISIBLE, so hidden lines take no space and a dialog with one line
            // shown is no taller than it needs to be.
            line.setVisibility(View.GONE);
            root.addView(line);
            mLines[i] = line;
        }

        View divider = new View(context);
        divider.setBackgroundColor(Color.rgb(229, 229, 229));
        // A height of 1 is raw pixels, not dp, so the divider is one pixel thin on every screen
        // density.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dividerParams.topMargin = (int) (12 * density);
        root.addView(divider, dividerParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView cancelTv = alertDialog.button(context, context.getString(R.string.cancel), Color.rgb(153, 153, 153));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener replaces the default dismiss; it does not run after it.
                if (mListener != null) {
                    mListener.cancle();
                } else {
                    dismiss();
                }
            }
        });
        // Width 0 with weight 1 on both buttons gives each one half of the row's width, less the
        // pixel taken by the divider.
        buttons.addView(cancelTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View line = new View(context);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        okTv = alertDialog.button(context, context.getString(R.string.ok), Color.rgb(54, 190, 135));
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.sure();
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(okTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setContentView(root);
        alertDialog.fitWindow(this);
    }

    /**
     * Sets the text lines by resource id; 0 leaves a line out.
     */
    public void setContent(int first, int second, int third) {
        // The arguments are string resource ids. A 0 hides its line, and any other id both sets
        // the text and shows the line, so calling again with 0 hides a line shown earlier.
        int[] texts = {first, second, third};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != 0) {
                mLines[i].setText(texts[i]);
                mLines[i].setVisibility(View.VISIBLE);
            } else {
                mLines[i].setVisibility(View.GONE);
            }
        }
    }

    public void setListener(ClickListener listener) {
        mListener = listener;
    }
}
