/*
 * Draws a whole month calendar by hand on a single View: a title row with "<" and ">" arrows, a
 * row of week-day names starting on Sunday, and a grid of day cells. mMonth holds the first day of
 * the shown month, and the grid layout (leading blank cells, row count, height) is derived from
 * it. monthChange moves it and asks for a new layout, because the row count can change. Taps are
 * told apart from drags by the touch slop, then mapped back to the title, a week-day or a day cell
 * in onTap and forwarded to the listener. setSelectedDay supplies yyyy-MM-dd strings that get a
 * dot under the matching day.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.briretix.student.lib.fragment.ScheduleFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A month calendar: a title with arrows to the previous and next month, the week days,
 * and the days of the month. Days that have lessons get a dot, the clicked day a circle.
 */
public class CustomCalendar extends View {

    /**
     * Callbacks for taps. The arrow areas only report onLeftRowClick and onRightRowClick and do
     * not change the month, so the listener has to call monthChange itself.
     */
    public interface onClickListener {
        void onTitleClick(String monthStr, Date month);

        void onLeftRowClick();

        void onRightRowClick();

        void onDayClick(int day, String week, ScheduleFragment.DayFinish dayFinish);

        void onWeekClick(int weekIndex, String week);
    }

    /**
     * Sunday comes first, matching getFirstWeekDay, which maps Calendar.SUNDAY to column 0.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private onClickListener mListener;
    // the first day of the shown month
    private Calendar mMonth = Calendar.getInstance();
    /**
     * Day of the shown month that gets the green circle. 0 means none, and any value outside the
     * month draws no circle.
     */
    private int mClickDay;
    /**
     * Compared by string equality in onDraw, so entries must use the same zero-padded yyyy-MM-dd
     * form that dateOf builds.
     */
    private ArrayList<String> mSelectedDays = new ArrayList<>();

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;
    private int mTitleHeight;
    private int mWeekHeight;
    private int mRowHeight;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTitleHeight = (int) (44 * mDensity);
        mWeekHeight = (int) (32 * mDensity);
        mRowHeight = (int) (44 * mDensity);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Pinning to day 1 makes DAY_OF_WEEK give the month's first weekday, and Calendar.add on a
        // day 1 never needs to clamp the day when months change.
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        // mMonth starts at the current month, so this selects today.
        mClickDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public void setOnClickListener(onClickListener listener) {
        mListener = listener;
    }

    /**
     * Moves the shown month by the given number of months and returns the new month (1-12).
     */
    public int monthChange(int change) {
        mMonth.add(Calendar.MONTH, change);
        // Clears the selection, because the old day number would mark a different date in the new
        // month.
        mClickDay = 0;
        // The new month may need a different number of rows, so the height from onMeasure has to
        // be recomputed, not only redrawn.
        requestLayout();
        invalidate();
        // Calendar.MONTH is zero-based, so January returns 1.
        return mMonth.get(Calendar.MONTH) + 1;
    }

    public int getCurrentYear() {
        return mMonth.get(Calendar.YEAR);
    }

    public void setClickDay(int day) {
        mClickDay = day;
        invalidate();
    }

    /**
     * The clicked day of the shown month as yyyy-MM-dd (the first day if none is clicked).
     */
    public String getCurrrentTime() {
        // With no clicked day (0), Math.max turns the day into 01.
        return String.format(Locale.US, "%04d-%02d-%02d", mMonth.get(Calendar.YEAR),
                mMonth.get(Calendar.MONTH) + 1, Math.max(1, mClickDay));
    }

    /**
     * Marks the days (yyyy-MM-dd) that have lessons.
     */
    public void setSelectedDay(ArrayList<String> days) {
        // Copies the list, so later changes to the caller's list are not seen until this is called
        // again.
        mSelectedDays = new ArrayList<>(days);
        invalidate();
    }

    private int getFirstWeekDay() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives the number of blank cells before
        // day 1, from 0 to 6.
        return mMonth.get(Calendar.DAY_OF_WEEK) - 1;
    }

    private int getDaysOfMonth() {
        return mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int getRows() {
        // Ceiling division of the cells used. A 31-day month starting on Saturday (6 blanks) needs
        // (6 + 31 + 6) / 7 = 6 rows. A 28-day month starting on Sunday needs (0 + 28 + 6) / 7 = 4.
        return (getFirstWeekDay() + getDaysOfMonth() + 6) / 7;
    }

    private String getTitle() {
        return mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = mTitleHeight + mWeekHeight + mRowHeight * getRows();
        // The width takes whatever the parent offers. The height is the content height, limited by
        // resolveSize when the parent sets an exact size or an upper bound.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    private float textSize(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private float baseline(float centerY) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Shifts the baseline so the text is vertically centred on centerY. Ascent is negative, so
        // ascent -30 and descent 8 put the baseline 11px below the centre.
        return centerY - (metrics.ascent + metrics.descent) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Seven equal columns, kept as a float so the leftover width is spread across them instead
        // of lost.
        float cellWidth = width / 7f;
        int green = Color.rgb(54, 190, 135);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize(17));
        mPaint.setColor(Color.rgb(51, 51, 51));
        canvas.drawText(getTitle(), width / 2f, baseline(mTitleHeight / 2f), mPaint);
        canvas.drawText("<", width / 8f, baseline(mTitleHeight / 2f), mPaint);
        canvas.drawText(">", width * 7 / 8f, baseline(mTitleHeight / 2f), mPaint);

        mPaint.setTextSize(textSize(13));
        mPaint.setColor(Color.rgb(153, 153, 153));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), baseline(mTitleHeight + mWeekHeight / 2f), mPaint);
        }

        Calendar today = Calendar.getInstance();
        // The today highlight applies only when the shown month is the current one, so the same
        // day number in other months stays plain.
        boolean thisMonth = today.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
        int firstWeekDay = getFirstWeekDay();
        mPaint.setTextSize(textSize(15));
        for (int day = 1; day <= getDaysOfMonth(); day++) {
            // Grid cell index counted from the first cell of the first week row. With 3 blank
            // cells, day 1 is cell 3 (row 0, column 3) and day 5 is cell 7 (row 1, column 0).
            int cell = firstWeekDay + day - 1;
            float cx = cellWidth * (cell % 7 + 0.5f);
            float cy = mTitleHeight + mWeekHeight + mRowHeight * (cell / 7 + 0.5f);
            // The clicked day wins over the today highlight: it gets a filled circle and white
            // text.
            if (day == mClickDay) {
                mPaint.setColor(green);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, mRowHeight) * 0.4f, mPaint);
                mPaint.setColor(Color.WHITE);
            } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                mPaint.setColor(green);
            } else {
                mPaint.setColor(Color.rgb(51, 51, 51));
            }
            canvas.drawText(String.valueOf(day), cx, baseline(cy), mPaint);
            // The dot is white on the clicked day so it shows against the green circle, and orange
            // on every other day.
            if (mSelectedDays.contains(dateOf(day))) {
                mPaint.setColor(day == mClickDay ? Color.WHITE : Color.rgb(255, 140, 40));
                canvas.drawCircle(cx, cy + mRowHeight * 0.25f, 2 * mDensity, mPaint);
            }
        }
    }

    private String dateOf(int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1, day);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true on ACTION_DOWN is what keeps the following MOVE and UP events
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
                // Only a release within the touch slop of the press counts as a tap; a release
                // farther away is ignored as a swipe.
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
        }
        return true;
    }

    private void onTap(float x, float y) {
        if (mListener == null) {
            return;
        }
        int width = getWidth();
        // Clamped to 6 so a touch on the very right edge (x equal to width) does not index past
        // WEEK.
        int column = Math.min(6, (int) (x / (width / 7f)));
        if (y < mTitleHeight) {
            // The outer quarters of the title row act as the arrows and the middle half as the
            // title.
            if (x < width / 4f) {
                mListener.onLeftRowClick();
            } else if (x > width * 3 / 4f) {
                mListener.onRightRowClick();
            } else {
                mListener.onTitleClick(getTitle(), mMonth.getTime());
            }
        } else if (y < mTitleHeight + mWeekHeight) {
            mListener.onWeekClick(column, WEEK[column]);
        } else {
            int row = (int) ((y - mTitleHeight - mWeekHeight) / mRowHeight);
            // Inverse of the cell formula in onDraw: with 3 blanks, row 1 column 0 gives 7 + 0 - 3
            // + 1 = 5. Taps on the leading or trailing blank cells give a day outside 1 to the
            // month length and are dropped.
            int day = row * 7 + column - getFirstWeekDay() + 1;
            if (day >= 1 && day <= getDaysOfMonth()) {
                // The third argument is always null here.
                mListener.onDayClick(day, WEEK[column], null);
            }
        }
    }
}
