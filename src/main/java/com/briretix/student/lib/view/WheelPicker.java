/*
 * Keeps a single pixel offset for the wheel and derives the drawn rows and the selected position
 * from it; item i is centered when the offset is i times the row height. Drags move the offset
 * directly between 0 and the last item's offset. On release, motion passes to a Scroller whose end
 * is snapped to a whole row, and computeScroll copies the Scroller's position back each frame
 * until it finishes. setData and setSelectedItemPosition stop any running motion before changing
 * the offset, so an animation never carries a stale target.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: drag or fling it, it stops with one item in the middle, which is
 * the selected one. A tap on an item above or below turns the wheel to it.
 */
public class WheelPicker extends View {

    /**
     * Number of rows of height the view asks for; it also sets how many neighbors onDraw
     * considers.
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * Raw list whose items are shown with String.valueOf, so a null item shows as "null".
     */
    private List mData = new ArrayList();
    private boolean mIndicator;
    private Paint mTextPaint;
    private Paint mIndicatorPaint;
    /**
     * Row height, 2.4 times the text size: 18 sp at a scale of 2 is 36 px, giving 86 px rows.
     */
    private int mItemHeight;
    // how far the wheel is turned: the position of the middle item times the item height
    private int mOffset;
    private Scroller mScroller;
    private VelocityTracker mTracker;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private float mDownY;
    private float mLastY;
    /**
     * True once the finger moves past the slop; until then the gesture counts as a tap.
     */
    private boolean mDragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIndicatorPaint.setColor(Color.rgb(221, 221, 221));
        mIndicatorPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mItemHeight = (int) (mTextPaint.getTextSize() * 2.4f);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        mData = data;
        mScroller.forceFinished(true);
        // Clamps the old offset into the new list's range and rounds it to a whole row, so the
        // same index stays selected while still valid. Example: with 86 px rows, offset 1000 and
        // five new items, it is clamped to 344, which is item 4.
        mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
        mOffset = Math.round((float) mOffset / mItemHeight) * mItemHeight;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        mIndicator = indicator;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        // Clamps an out-of-range position; on an empty list it becomes 0.
        position = Math.max(0, Math.min(position, mData.size() - 1));
        mScroller.forceFinished(true);
        mOffset = position * mItemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        // Rounds, so the nearest row counts mid-motion: offset 130 with 86 px rows is 1.51, which
        // gives item 2. On an empty list the clamp returns 0.
        int position = Math.round((float) mOffset / mItemHeight);
        return Math.max(0, Math.min(position, mData.size() - 1));
    }

    private int getMaxOffset() {
        // Zero for an empty or one-item list, so the wheel can't move then.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows plus padding; resolveSize lets the parent's spec override this.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getWidth() / 2f;
        // Integer division gives the row at or just above the center. A range of 3 draws one extra
        // row on each side, so rows sliding in are already drawn.
        int middle = mOffset / mItemHeight;
        int range = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Shifting by half of ascent plus descent, which are negative and positive, centers the
        // glyphs on itemCenter.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = middle - range; i <= middle + range; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            // Example: with 86 px rows and offset 172, item 3 sits 86 px below center, which is a
            // distance of 1.
            float itemCenter = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(itemCenter - centerY) / mItemHeight;
            boolean selected = distance < 0.5f;
            mTextPaint.setColor(selected ? Color.rgb(51, 51, 51) : Color.rgb(153, 153, 153));
            // Opacity falls 30% per row from the center and stops at 20%: distance 1 gives 178,
            // and distance 3 gives 51.
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance * 0.3f)));
            canvas.drawText(String.valueOf(mData.get(i)), centerX, itemCenter + baseline, mTextPaint);
        }
        if (mIndicator) {
            float top = centerY - mItemHeight / 2f;
            float bottom = centerY + mItemHeight / 2f;
            canvas.drawLine(0, top, getWidth(), top, mIndicatorPaint);
            canvas.drawLine(0, bottom, getWidth(), bottom, mIndicatorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Created at the first touch and recycled on up or cancel.
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger up lowers y, which raises the offset toward later items.
                    // The step is measured from the previous event, so the wheel doesn't jump by
                    // the slop distance when dragging begins.
                    mOffset = Math.max(0, Math.min(getMaxOffset(), mOffset + (int) (mLastY - event.getY())));
                    invalidate();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        // Velocity is negated because the offset runs opposite to finger motion.
                        // The fling is bounded to the offset range.
                        mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, getMaxOffset());
                        // stop on an item
                        int end = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                        // setFinalY moves the end of the running fling to that row. Example: a
                        // planned end of 300 with 86 px rows is 3.49, so the fling ends at 258.
                        // The rounded end stays in range because the maximum is a whole number of
                        // rows.
                        mScroller.setFinalY(end);
                    } else {
                        scrollToItem(getCurrentItemPosition());
                    }
                } else {
                    // a tap: turn to the tapped item
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Example: a tap 100 px below center with 86 px rows rounds to 1 step, the
                    // next item. A tap on the center row is 0 steps and re-centers it.
                    int steps = Math.round((event.getY() - centerY) / mItemHeight);
                    scrollToItem(Math.max(0, Math.min(getCurrentItemPosition() + steps, mData.size() - 1)));
                }
                releaseTracker();
                // The redraw calls computeScroll, which starts pulling offsets from the Scroller.
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollToItem(getCurrentItemPosition());
                releaseTracker();
                invalidate();
                break;
        }
        // Always true, so every event of the gesture, taps included, comes here.
        return true;
    }

    private void scrollToItem(int position) {
        mScroller.forceFinished(true);
        // Scrolls by the difference to the target row's offset, using Scroller's default duration.
        mScroller.startScroll(0, mOffset, 0, Math.max(0, position * mItemHeight) - mOffset);
    }

    private void releaseTracker() {
        mTracker.recycle();
        mTracker = null;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the motion runs, and each frame's invalidate asks
        // for the next frame.
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            invalidate();
        }
    }
}
