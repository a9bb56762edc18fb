// Stand-in for NCalendar 4.3.x (com.necer.ncalendar; not served): paints the day cells of a BaseCalendar, with a
// point under each day of the point list ("yyyy-MM-dd" strings).
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InnerPainter {
    /**
     * The colors are fixed constants here, while NCalendar's painter takes them from the
     * calendar's XML attributes.
     */
    private static final int SELECTED_COLOR = Color.rgb(0, 122, 255);
    private static final int TODAY_COLOR = Color.rgb(255, 59, 48);
    private static final int TEXT_COLOR = Color.rgb(51, 51, 51);
    private static final int OTHER_MONTH_COLOR = Color.rgb(187, 187, 187);

    private final View mCalendar;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<String> mPointSet = new HashSet<>();
    private final float mDensity;

    public InnerPainter(View calendar) {
        mCalendar = calendar;
        mDensity = calendar.getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(15 * mDensity);
    }

    public void setPointList(List<String> list) {
        mPointSet.clear();
        mPointSet.addAll(list);
        mCalendar.invalidate();
    }

    /**
     * Only the day number, the selection circle and the point are painted here; NCalendar's
     * painter can also draw lunar and holiday text.
     */
    public void drawDay(Canvas canvas, RectF rect, LocalDate date, boolean inPage, boolean selected) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        int textColor = inPage ? TEXT_COLOR : OTHER_MONTH_COLOR;
        if (date.equals(new LocalDate())) {
            textColor = TODAY_COLOR;
        }
        if (selected) {
            mPaint.setColor(SELECTED_COLOR);
            canvas.drawCircle(cx, cy, Math.min(rect.width(), rect.height()) * 0.4f, mPaint);
            textColor = Color.WHITE;
        }
        mPaint.setColor(textColor);
        canvas.drawText(String.valueOf(date.getDayOfMonth()), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        if (mPointSet.contains(date.toString())) {
            mPaint.setColor(selected ? Color.WHITE : SELECTED_COLOR);
            canvas.drawCircle(cx, cy + 12 * mDensity, 2 * mDensity, mPaint);
        }
    }
}
