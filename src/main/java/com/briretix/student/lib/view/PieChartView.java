/*
 * Sums the piece values, fits the largest square inside the padding, and centers it. It then draws
 * one filled wedge per piece, each starting where the previous one ended. Nothing is drawn while
 * the total is zero or below. setData replaces the list and schedules a redraw.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie chart: each piece takes its share of the circle by value, in its own color,
 * starting at the top and going clockwise.
 */
public class PieChartView extends View {

    public static class PieceDataHolder {
        private float value;
        private int color;
        private String label;

        public PieceDataHolder(float value, int color, String label) {
            this.value = value;
            this.color = color;
            this.label = label;
        }
    }

    private List<PieceDataHolder> mData = new ArrayList<>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the given list itself, so later changes to it show on the next redraw. It must not be
     * null, because onDraw iterates it.
     */
    public void setData(List<PieceDataHolder> data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieceDataHolder piece : mData) {
            total += piece.value;
        }
        if (total <= 0) {
            return;
        }
        // Example: a 300×200 view with no padding gives size 200, left 50 and top 0, so the pie is
        // centered horizontally.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRect.set(left, top, left + size, top + size);
        // Canvas angles start at three o'clock and grow clockwise, so -90 puts the first wedge at
        // twelve o'clock.
        float start = -90;
        for (PieceDataHolder piece : mData) {
            // Example: values 1, 1 and 2 give a total of 4 and sweeps of 90, 90 and 180 degrees.
            float sweep = 360 * piece.value / total;
            mPaint.setColor(piece.color);
            // useCenter true closes each arc through the center, making a wedge rather than a ring
            // segment.
            canvas.drawArc(mRect, start, sweep, true, mPaint);
            start += sweep;
        }
    }
}
