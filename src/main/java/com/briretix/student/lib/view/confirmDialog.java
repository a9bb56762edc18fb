/*
 * Builds a two-button question dialog from the same panel, button style and window sizing as the
 * one-button message dialog. Under the panel's divider it adds a row: cancel on the left, a 1 px
 * vertical line, then ok on the right. When a listener has been set with setOnClickListener,
 * clicks go to it and the dialog does not close on its own. Without a listener, either button
 * simply dismisses.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with a title, an ok and a cancel button. Without a listener both buttons close it.
 */
public class confirmDialog extends Dialog {

    /**
     * Each callback receives the dialog, so the handler can dismiss it once it has acted.
     */
    public interface OnClickListener {
        void onOk(confirmDialog dialog);

        void onCancel(confirmDialog dialog);
    }

    /**
     * Read at click time, so a listener set after construction or after show still takes effect.
     * Null means the buttons only dismiss.
     */
    private OnClickListener mListener;

    /**
     * Resolves all four string resources and delegates to the String constructor.
     */
    public confirmDialog(Context context, int title, int content, int ok, int cancel) {
        this(context, context.getString(title), context.getString(content), context.getString(ok), context.getString(cancel));
    }

    public confirmDialog(Context context, String title, String content, String ok, String cancel) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = alertDialog.messageBox(context, title, content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The full-width 48 dp row goes under the divider that messageBox added last.
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView cancelView = alertDialog.button(context, cancel, Color.rgb(153, 153, 153));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open; onCancel (and onOk below) must call
                // dismiss itself if the dialog should close.
                if (mListener != null) {
                    mListener.onCancel(confirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly around the 1 px line.
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        View line = new View(context);
        line.setBackgroundColor(Color.rgb(229, 229, 229));
        buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView okView = alertDialog.button(context, ok, Color.rgb(54, 190, 135));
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
        alertDialog.fitWindow(this);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }
}
