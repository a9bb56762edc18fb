/*
 * Collects the views tagged "sticky" inside the single child after every layout. On every layout
 * and scroll it shifts each one by translationY so it stays at the top of the visible area. Each
 * sticky view is capped by the next one in depth-first tree order, which is what lets a later
 * header push an earlier one away. Translation leaves layout positions unchanged, so the measured
 * tops stay valid for the next pass.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A NestedScrollView whose children tagged "sticky" stay at the top once scrolled up to it,
 * until the next sticky child pushes them away.
 */
public class StickyScrollView extends NestedScrollView {

    private static final String STICKY_TAG = "sticky";

    private List<View> mStickyViews = new ArrayList<>();

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cleared and rebuilt on every layout so that added or removed tagged views are picked up.
        mStickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStickyViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStickyViews();
    }

    private void findStickyViews(View view) {
        // Compared with equals, so only a String tag "sticky" matches. The children of a tagged
        // view aren't searched.
        if (STICKY_TAG.equals(view.getTag())) {
            mStickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    // The top of a view within the scrolled content.
    private int topInContent(View view) {
        int top = 0;
        // view must be a descendant of this scroll view, because the walk stops only when it
        // reaches it. getTop ignores translation, so a view's own sticking doesn't shift its
        // measured top.
        while (view != this) {
            top += view.getTop();
            view = (View) view.getParent();
        }
        return top;
    }

    private void updateStickyViews() {
        int scrollY = getScrollY();
        for (int i = 0; i < mStickyViews.size(); i++) {
            View view = mStickyViews.get(i);
            int top = topInContent(view);
            // Example: top 300 and scrollY 400 give 100, holding the view at the visible top.
            // Before it reaches the top the value is 0.
            float translation = Math.max(0, scrollY - top);
            if (i + 1 < mStickyViews.size()) {
                int nextTop = topInContent(mStickyViews.get(i + 1));
                // Example: height 50 and a next sticky view at 600 cap the shift at 250. From
                // scrollY 550 on, its bottom rests on the next view's top and it scrolls away with
                // it. The last view has no cap.
                translation = Math.max(0, Math.min(translation, nextTop - top - view.getHeight()));
            }
            view.setTranslationY(translation);
            // Raising a stuck view's z draws it above its siblings, so content scrolling
            // underneath stays hidden.
            ViewCompat.setTranslationZ(view, translation > 0 ? 1 : 0);
        }
    }
}
