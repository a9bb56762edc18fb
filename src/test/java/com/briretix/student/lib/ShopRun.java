package com.briretix.student.lib;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.fragmentContainer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Steps the shop, order, collection and message tests share. */
public abstract class ShopRun extends AppRun {

    /** Opens the user tab of a student's Main and the screen behind one of its rows. */
    static fragmentContainer openFromUserTab(Main main, int row) throws Exception {
        main.findViewById(R.id.nb_user_pop).performClick();
        // The row is looked up through waitFor because it is only there once the click on the user
        // tab has been handled.
        waitFor(() -> main.<View>findViewById(row)).performClick();
        return follow(main, fragmentContainer.class);
    }

    /** The row of a list that shows the text, once the list has it. */
    static View row(RecyclerView list, String text) throws Exception {
        return waitFor(() -> {
            // Each try measures and lays out the list at a fixed 1080 x 20000 px, so rows far
            // below one screen are bound as well. A row that starts below 20000 px is never found.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // The first visible row whose text contains the given text wins. This is a
                // substring match, not an equal one.
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            return null;
        });
    }

    /** Scrolls a list to its end as a finger would, so that it reports the scroll. */
    static void scrollToEnd(RecyclerView list) {
        // The layout gets 100 ms to settle before the scroll starts. An overshooting smooth scroll
        // then reaches the end of any list, and the scroll listeners see it as they would for a
        // user's scroll.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Whether a view or one of its children shows the text. */
    static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree, even where a child is marked visible.
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is the last popup window the application showed, which is not necessarily one that is
     * still open.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }
}
