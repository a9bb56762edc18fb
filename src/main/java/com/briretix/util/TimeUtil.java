/*
 * Static date and time helpers built on SimpleDateFormat, Calendar, DateUtils and
 * DateFormatSymbols, working in the default time zone. Formatting and parsing take one of the
 * pattern strings above, with a new formatter for each call, and parse failures fall back to 0.
 * The other helpers give relative-time text, weekday names, the length of a month, and the
 * midnight boundaries of today and this week, the latter derived from startOfToday.
 */
package com.briretix.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatString = "yyyy-MM-dd HH:mm:ss";
    public static String formatStringYMD = "yyyy-MM-dd";
    public static String formatStringYMDd = "yyyy.MM.dd";
    public static String formatStringYMDHM_POINT = "yyyy.MM.dd HH:mm";
    public static String formatStringMD_point = "MM.dd";

    public static String format(long time, String pattern) {
        // A new SimpleDateFormat per call, so callers on different threads share no formatter.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    // 解析失败返回 0
    public static long string2LongFormat(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // "yyyy-M-d HH:mm:ss" 转时间戳 (毫秒)
    public static long dateToStamp(String date) {
        // The pattern needs a time of day, so a date alone fails to parse and returns 0.
        return string2LongFormat(date, formatString);
    }

    /**
     * 相对时间: N 秒前 / N 分钟前 / N 小时前 / 昨天 / N 天前, 一周以上为日期 (随系统语言)
     */
    public static String getRelativeTime(Context context, long time) {
        long now = System.currentTimeMillis();
        // 一分钟内按秒显示, 避免 "0 分钟前"
        long resolution = Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS ? DateUtils.SECOND_IN_MILLIS : DateUtils.MINUTE_IN_MILLIS;
        return DateUtils.getRelativeTimeSpanString(time, now, resolution,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE).toString();
    }

    /**
     * 星期几 (简称, 如 周一 / Mon); date 不为空时按 yyyy-MM-dd 解析, 否则用 time
     */
    public static String getWeek(Context context, long time, String date) {
        return weekDays(context, time, date, true);
    }

    // 星期几 (全称, 如 星期一 / Monday)
    public static String getWeek2(Context context, long time, String date) {
        return weekDays(context, time, date, false);
    }

    private static String weekDays(Context context, long time, String date, boolean shortName) {
        Calendar c = Calendar.getInstance();
        // An empty date uses time; an unparsable one becomes 0, giving the weekday of the epoch in
        // the local zone.
        c.setTimeInMillis(date.isEmpty() ? time : string2LongFormat(date, formatStringYMD));
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(context.getResources().getConfiguration().locale);
        String[] names = shortName ? symbols.getShortWeekdays() : symbols.getWeekdays();
        // DAY_OF_WEEK runs from 1 for Sunday to 7, matching the index of the DateFormatSymbols
        // weekday arrays, whose entry 0 is unused.
        return names[c.get(Calendar.DAY_OF_WEEK)];
    }

    // month 从 1 开始
    public static int getDayOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear drops the current time fields so only the year and month set next count; a
        // February in a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // 本周一 0 点的时间戳
    public static long getMondayLong() {
        Calendar c = startOfToday();
        // Days back to Monday: Sunday (1) gives 6, Monday (2) gives 0, Saturday (7) gives 5.
        int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -offset);
        return c.getTimeInMillis();
    }

    public static boolean isToday(long time) {
        return time >= startOfToday().getTimeInMillis() && isTodayAndBefore(time);
    }

    // 在今天结束之前
    public static boolean isTodayAndBefore(long time) {
        Calendar c = startOfToday();
        // This is the next midnight; any earlier time, including past days, returns true.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return time < c.getTimeInMillis();
    }

    private static Calendar startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
