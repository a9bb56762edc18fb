/*
 * A dialog that inflates a given layout and dismisses itself 1.5 s after each start.
 */
package com.briretix.student.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Shows a layout as a short notice that closes by itself.
 */
public class AutoDismissDialog extends Dialog {

    private static final long SHOW_TIME = 1500;

    private int resId;
    private Runnable mDismiss = new Runnable() {
        @Override
        public void run() {
            // Skips dismiss if the dialog was already closed.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public AutoDismissDialog(Context context, int theme, int resId) {
        super(context, theme);
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timer starts on every show, so a reopened dialog gets a fresh 1500 ms.
        getWindow().getDecorView().postDelayed(mDismiss, SHOW_TIME);
    }

    @Override
    protected void onStop() {
        // A pending dismissal is dropped on stop so an old timer cannot cut a later showing short.
        getWindow().getDecorView().removeCallbacks(mDismiss);
        super.onStop();
    }
}
