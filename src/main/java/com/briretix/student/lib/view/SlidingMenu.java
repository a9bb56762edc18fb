/*
 * Lays out a row as a horizontal scroller whose single child holds the content at index 0 and the
 * menu at index 1. Measuring stretches the content to the row width, so the menu starts off-screen
 * and the scroll range equals the menu width. Every touch down is seen during interception, even
 * when a child takes the touch; it registers this row with the list's adapter and calls
 * closeOpenMenu when another row was registered. Movement past the touch slop marks a swipe, and
 * on release a swipe settles open or closed. A tap instead closes an open menu or calls the click
 * listener.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.briretix.student.lib.adapter.MyCollectionAdapter;

/**
 * A list row that slides left to show a menu behind it (swipe to delete).
 * Its child holds the content, as wide as the row, then the menu. A tap on the
 * content closes the open menu or else reports a click; only one row of the list is open at a time.
 */
public class SlidingMenu extends HorizontalScrollView {

    public interface CustomOnClickListener {
        void onClick();
    }

    private CustomOnClickListener mCustomOnClickListener;
    /**
     * True from openMenu until closeMenu. It follows the requested target, set as the smooth
     * scroll starts, not the current scroll position.
     */
    private boolean mOpen;
    /**
     * Measured width of the menu child, which is also the maximum scroll. It is zero until the
     * first measure.
     */
    private int mMenuWidth;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once the finger leaves the slop square around the down point. It separates a tap from a
     * swipe on release.
     */
    private boolean mMoved;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child and both of its children must exist; getChildAt returns null otherwise, and
        // the next calls would throw.
        ViewGroup wrapper = (ViewGroup) getChildAt(0);
        View content = wrapper.getChildAt(0);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Writing the width into the layout params before super.onMeasure makes this same pass
        // measure the content at the row width. A size of 0, as an unspecified spec can report, is
        // skipped. Example: a 1080 px row with a 200 px menu gives content 1080 px wide and
        // mMenuWidth 200.
        if (width > 0 && content.getLayoutParams().width != width) {
            content.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMenuWidth = wrapper.getChildAt(1).getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Interception sees the down even when a child view will consume it, so the start point
        // and adapter bookkeeping are recorded for every gesture. Returning super's result leaves
        // the decision to steal the drag to HorizontalScrollView.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            MyCollectionAdapter adapter = getAdapter();
            if (adapter != null) {
                if (adapter.getScrollingMenu() != this) {
                    adapter.closeOpenMenu();
                }
                adapter.setScrollingMenu(this);
            }
            mDownX = ev.getX();
            mDownY = ev.getY();
            mMoved = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Either axis counts, so a mostly vertical drag also keeps the release from being
                // a tap.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // super runs first so HorizontalScrollView ends its drag; the smooth scroll
                // started next decides where the row comes to rest.
                super.onTouchEvent(ev);
                if (!mMoved) {
                    if (mOpen) {
                        closeMenu();
                    } else if (mCustomOnClickListener != null) {
                        mCustomOnClickListener.onClick();
                    }
                } else {
                    settle();
                }
                // Consumes the release here whatever super returned.
                return true;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(ev);
                // A cancelled gesture, as when the list takes over a vertical drag, still snaps to
                // one of the two resting positions.
                settle();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    // After a swipe, open if the menu shows at least half, else close.
    private void settle() {
        // Example: a 200 px menu gives a threshold of 100 by integer division; scrolled to 120 it
        // opens, and at 99 it closes.
        if (getScrollX() >= mMenuWidth / 2) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    private void openMenu() {
        smoothScrollTo(mMenuWidth, 0);
        mOpen = true;
        MyCollectionAdapter adapter = getAdapter();
        if (adapter != null) {
            // Only opening is reported to the adapter; closeMenu leaves the adapter untouched.
            adapter.holdOpenMenu(this);
        }
    }

    public void closeMenu() {
        smoothScrollTo(0, 0);
        mOpen = false;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setCustomOnClickListener(CustomOnClickListener listener) {
        mCustomOnClickListener = listener;
    }

    /**
     * Returns null when the row's direct parent isn't a RecyclerView or its adapter isn't a
     * MyCollectionAdapter. Every caller then skips the adapter step.
     */
    private MyCollectionAdapter getAdapter() {
        ViewParent parent = getParent();
        if (parent instanceof RecyclerView && ((RecyclerView) parent).getAdapter() instanceof MyCollectionAdapter) {
            return (MyCollectionAdapter) ((RecyclerView) parent).getAdapter();
        }
        return null;
    }
}
