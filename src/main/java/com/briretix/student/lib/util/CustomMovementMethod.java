/*
 * Movement method for TextViews that fires a ClickableSpan only on a short tap. The touch point is
 * mapped to a character offset in the text layout, and on release the first span at that offset is
 * clicked if no more than 500 ms passed since the press.
 */
package com.briretix.student.lib.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class CustomMovementMethod extends BaseMovementMethod {
    private static CustomMovementMethod customMovementMethod;
    /**
     * Shared by every TextView using the singleton, so a press on one view sets the time checked
     * on any release.
     */
    private long lastClickTime = 0;
    public static CustomMovementMethod getInstance(){
        if(customMovementMethod == null){
            synchronized (CustomMovementMethod.class){
                if(customMovementMethod == null){
                    customMovementMethod = new CustomMovementMethod();
                }
            }
        }
        return customMovementMethod;
    }

    private CustomMovementMethod() {
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_DOWN) {
                lastClickTime=System.currentTimeMillis();
            }
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout coordinates
            // before the line and offset lookup.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {

                if (action == MotionEvent.ACTION_UP) {
                    long currentClickTime=System.currentTimeMillis();
                    // 按下超过500毫秒视为长按，不触发点击
                    if(currentClickTime-lastClickTime>500) {
                        // A press at t=1000 released at t=1600 gives 600 > 500 and returns false
                        // here, leaving the event unhandled, while a release at 1400 clicks.
                        return false;
                    }
                    link[0].onClick(widget);
                }
            }
            return true;
        }
        // Other actions, such as moves, are consumed without effect.
        return true;
    }
}
