// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): whether the calendar shows a month or a week.
package com.necer.enumeration;

public enum CalendarState {
    MONTH,
    WEEK
}
