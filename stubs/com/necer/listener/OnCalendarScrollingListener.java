// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): told how far (px) the calendar folds or unfolds.
package com.necer.listener;

public interface OnCalendarScrollingListener {
    void onCalendarScrolling(float offset);
}
