// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): a calendar laid out from XML, the day grid
// (BaseCalendar) on top and the layout's own children below it; it folds to the selected week and back.
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarMultipleChangedListener;
import com.necer.listener.OnCalendarScrollingListener;
import com.necer.painter.InnerPainter;

import org.joda.time.LocalDate;

public class Miui9Calendar extends LinearLayout {
    private final BaseCalendar mCalendar;

    public Miui9Calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mCalendar = new BaseCalendar(context);
        addView(mCalendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedMode(SelectedModel selectedModel) {
        mCalendar.mSelectedModel = selectedModel;
    }

    // the listener is told the current selection at once, as the calendar first shows it
    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mCalendar.mChangedListener = listener;
        mCalendar.notifyChanged();
    }

    public void setOnCalendarMultipleChangedListener(OnCalendarMultipleChangedListener listener) {
        mCalendar.mMultipleChangedListener = listener;
    }

    public void setOnCalendarScrollingListener(OnCalendarScrollingListener listener) {
        mCalendar.mScrollingListener = listener;
    }

    public InnerPainter getCalendarPainter() {
        return mCalendar.mPainter;
    }

    public CalendarState getCalendarState() {
        return mCalendar.mState;
    }

    public void toMonth() {
        mCalendar.setState(CalendarState.MONTH);
    }

    public void toWeek() {
        mCalendar.setState(CalendarState.WEEK);
    }

    public void jumpDate(String formatDate) {
        mCalendar.select(LocalDate.parse(formatDate));
    }
}
