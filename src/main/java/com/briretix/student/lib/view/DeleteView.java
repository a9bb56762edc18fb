/*
 * Draws a fixed 22dp red circle with a white cross and, on a click, deletes the voice or video
 * mark it belongs to through CheckHomeWorkActivity. The sign string links this icon to its mark.
 * The activity is asked whether this view is the audio delete icon for that sign; if not, the
 * video for that sign is deleted. The position and page fields only store values that other code
 * writes and reads.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

/**
 * The delete icon next to a voice or video comment on a homework page.
 * A click deletes the comment it belongs to.
 */
public class DeleteView extends View {

    public boolean deleteIsVisible = true;

    private CheckHomeWorkActivity mActivity;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private Paint mPaint;
    private int mSize;

    public DeleteView(Context context) {
        super(context);
        // Because of this cast, the view can only be created with a CheckHomeWorkActivity as its
        // context; any other context throws ClassCastException.
        mActivity = (CheckHomeWorkActivity) context;
        float density = getResources().getDisplayMetrics().density;
        mSize = (int) (22 * density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identity check against the activity's audio delete icon for this sign. Any other
                // case is treated as a video delete icon.
                if (mActivity.getDeleteAudio(sign) == DeleteView.this) {
                    // Playback is stopped before the audio is deleted.
                    mActivity.stopPlayingAudio();
                    mActivity.deleteAudio(sign);
                } else {
                    mActivity.deleteVideo(sign);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always mSize square whatever layout
        // params it gets.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float c = mSize / 2f;
        mPaint.setColor(Color.rgb(244, 67, 54));
        canvas.drawCircle(c, c, c, mPaint);
        mPaint.setColor(Color.WHITE);
        // Each arm of the cross reaches a fifth of the size from the centre in each direction, so
        // the cross spans 40% of the icon.
        float d = mSize / 5f;
        canvas.drawLine(c - d, c - d, c + d, c + d, mPaint);
        canvas.drawLine(c + d, c - d, c - d, c + d, mPaint);
    }

    public void showDeleteIcon() {
        deleteIsVisible = true;
        setVisibility(VISIBLE);
    }

    public void dismissDeleteIcon() {
        deleteIsVisible = false;
        // INVISIBLE keeps the view's space and layout position, so showDeleteIcon brings it back
        // in the same spot.
        setVisibility(INVISIBLE);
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
}
