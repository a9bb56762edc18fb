// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): the day grid of a calendar, a month (six weeks)
// or the week of the selected date, Sunday first. A tap selects a day; a sideways fling turns to the next or
// previous month (week), selecting today there or else the first day (the same weekday in week mode). Every
// selection is reported to the listeners.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnCalendarScrollingListener;
import com.necer.painter.InnerPainter;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A single self-drawn View that jumps to the next page on a fling, with no animation. NCalendar's
 * BaseCalendar is an abstract ViewPager whose pages slide along with the swipe.
 */
public class BaseCalendar extends View {
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    final InnerPainter mPainter;
    private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final int mWeekBarHeight;
    private final int mRowHeight;
    LocalDate mSelectDate = new LocalDate();
    private LocalDate mPageDate = mSelectDate;
    CalendarState mState = CalendarState.MONTH;
    SelectedModel mSelectedModel = SelectedModel.SINGLE_SELECTED;
    OnCalendarChangedListener mChangedListener;
    OnCalendarMultipleChangedListener mMultipleChangedListener;
    OnCalendarScrollingListener mScrollingListener;

    BaseCalendar(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mWeekBarHeight = (int) (30 * density);
        mRowHeight = (int) (48 * density);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setTextSize(13 * density);
        mWeekPaint.setColor(Color.GRAY);
        mPainter = new InnerPainter(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                LocalDate date = dateAt(e.getX(), e.getY());
                if (date != null) {
                    select(date);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    turnPage(velocityX < 0 ? 1 : -1);
                }
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = mState == CalendarState.MONTH ? 6 : 1;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mWeekBarHeight + rows * mRowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cellWidth * (i + 0.5f), mWeekBarHeight * 0.65f, mWeekPaint);
        }
        List<LocalDate> dates = pageDates();
        for (int i = 0; i < dates.size(); i++) {
            LocalDate date = dates.get(i);
            float left = cellWidth * (i % 7);
            float top = mWeekBarHeight + mRowHeight * (i / 7);
            boolean inPage = mState == CalendarState.WEEK || date.getMonthOfYear() == mPageDate.getMonthOfYear();
            mPainter.drawDay(canvas, new RectF(left, top, left + cellWidth, top + mRowHeight), date, inPage,
                    date.equals(mSelectDate));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    void select(LocalDate date) {
        mSelectDate = date;
        mPageDate = date;
        invalidate();
        notifyChanged();
    }

    void setState(CalendarState state) {
        if (mState == state) {
            return;
        }
        mState = state;
        mPageDate = mSelectDate;
        requestLayout();
        invalidate();
        if (mScrollingListener != null) {
            mScrollingListener.onCalendarScrolling((state == CalendarState.MONTH ? 5 : -5) * mRowHeight);
        }
    }

    void notifyChanged() {
        if (mChangedListener != null) {
            mChangedListener.onCalendarChange(this, mSelectDate.getYear(), mSelectDate.getMonthOfYear(), mSelectDate);
        }
        if (mMultipleChangedListener != null) {
            List<LocalDate> selected = Collections.singletonList(mSelectDate);
            mMultipleChangedListener.onCalendarChange(this, mSelectDate.getYear(), mSelectDate.getMonthOfYear(),
                    selected, selected);
        }
    }

    private void turnPage(int step) {
        if (mState == CalendarState.WEEK) {
            select(mSelectDate.plusWeeks(step));
            return;
        }
        LocalDate first = mPageDate.plusMonths(step).withDayOfMonth(1);
        LocalDate today = new LocalDate();
        boolean thisMonth = today.getYear() == first.getYear() && today.getMonthOfYear() == first.getMonthOfYear();
        select(thisMonth ? today : first);
    }

    private List<LocalDate> pageDates() {
        LocalDate start = mState == CalendarState.MONTH ? mPageDate.withDayOfMonth(1) : mPageDate;
        start = start.minusDays(start.getDayOfWeek() % 7);
        int count = mState == CalendarState.MONTH ? 42 : 7;
        List<LocalDate> dates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dates.add(start.plusDays(i));
        }
        return dates;
    }

    private LocalDate dateAt(float x, float y) {
        if (y < mWeekBarHeight) {
            return null;
        }
        int column = Math.min(6, (int) (x / (getWidth() / 7f)));
        int row = (int) ((y - mWeekBarHeight) / mRowHeight);
        List<LocalDate> dates = pageDates();
        int index = row * 7 + column;
        return index < dates.size() ? dates.get(index) : null;
    }
}
