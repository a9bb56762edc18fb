/*
 * Draws a video marker as an orange rounded badge. The text set through setVideoText sits
 * right-aligned, and a white play triangle is painted in the wide left padding. A tap passes
 * fileId to the hosting activity's playUpime. A long press calls dismissDeleteIcon, then asks the
 * activity for the DeleteView matching sign and shows its icon. The page id and x/y positions are
 * only stored for callers to read back.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/**
 * A video (micro lesson) attached to a homework page: a play mark and the length.
 * A click plays it, a long press shows its delete icon.
 */
public class VideoImageView extends TextView {

    private CheckHomeWorkActivity mActivity;
    /**
     * Key used to find this video's DeleteView on long press.
     */
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    /**
     * Passed to playUpime on click; it is null if never set.
     */
    private String fileId;
    private int time;
    private Paint mPlayPaint;
    private float mDensity;

    /**
     * The context must be a CheckHomeWorkActivity, or the cast throws. All sizes here are
     * density-independent units multiplied by the display density.
     */
    public VideoImageView(Context context) {
        super(context);
        mActivity = (CheckHomeWorkActivity) context;
        mDensity = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(255, 140, 40));
        background.setCornerRadius(4 * mDensity);
        ViewCompat.setBackground(this, background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The 22-unit left padding leaves room for the triangle drawn in onDraw, which spans 7 to
        // 15.5 units.
        setPadding((int) (22 * mDensity), (int) (6 * mDensity), (int) (6 * mDensity), (int) (6 * mDensity));
        // Fixes the badge at 58 units wide, whatever the text.
        setWidth((int) (58 * mDensity));
        mPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayPaint.setColor(Color.WHITE);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.playUpime(fileId);
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Dismissal comes before the lookup. A null DeleteView for this sign shows
                // nothing.
                mActivity.dismissDeleteIcon();
                DeleteView deleteView = mActivity.getDeleteVideo(sign);
                if (deleteView != null) {
                    deleteView.showDeleteIcon();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super draws first, so the triangle lies over the background and text.
        super.onDraw(canvas);
        float left = 7 * mDensity;
        float cy = getHeight() / 2f;
        // Example: at density 2, half is 10 px, so the triangle runs from x 14 to x 31, 20 px tall
        // and centered vertically.
        float half = 5 * mDensity;
        Path triangle = new Path();
        triangle.moveTo(left, cy - half);
        triangle.lineTo(left + 1.7f * half, cy);
        triangle.lineTo(left, cy + half);
        triangle.close();
        canvas.drawPath(triangle, mPlayPaint);
    }

    public void setVideoText(String text) {
        setText(text);
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getxPosition() {
        return xPosition;
    }

    public void setxPosition(int xPosition) {
        this.xPosition = xPosition;
    }

    public int getyPosition() {
        return yPosition;
    }

    public void setyPosition(int yPosition) {
        this.yPosition = yPosition;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
