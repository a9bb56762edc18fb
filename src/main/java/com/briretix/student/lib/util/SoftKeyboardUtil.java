/*
 * Detects the soft keyboard from global layout passes on the window's decor view and reports
 * changes to one listener.
 */
package com.briretix.student.lib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardUtil {
    private OnSoftKeyboardChangeListener listener;
    /**
     * Starts at -1 so the first measured height differs and gets reported.
     */
    private int lastHeight = -1;

    public void setListener(OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }

    // Reports the soft keyboard height whenever the visible part of the window changes
    public void observeSoftKeyboard(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                // Keyboard height is the part of the root view below the visible frame.
                int height = screenHeight - rect.bottom;
                if (height == lastHeight) {
                    return;
                }
                lastHeight = height;
                if (listener != null) {
                    // Counts as showing above a quarter of the screen: 800 of 2000 px passes the
                    // 500 px mark.
                    listener.onSoftKeyBoardChange(height, height > screenHeight / 4);
                }
            }
        });
    }

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int height, boolean showing);
    }
}
