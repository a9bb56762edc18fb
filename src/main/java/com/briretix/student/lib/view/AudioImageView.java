/*
 * A TextView drawn as a green voice bubble, with hand-drawn sound waves in its left padding. It
 * must be created with a CheckHomeWorkActivity as context, since clicks and long presses call back
 * into it with this view's sign. startAnim and stopAnim switch the wave animation and the
 * isPlaying flag. The position, page and file fields are plain values held for that activity.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

import java.io.File;

/**
 * A voice comment on a homework page: a bubble with sound waves and the length.
 * A click plays it (the waves move while it plays), a long press shows its delete icon.
 */
public class AudioImageView extends TextView {

    /**
     * Set by startAnim and cleared by stopAnim, so it mirrors whether the waves are animating.
     */
    public boolean isPlaying;

    private CheckHomeWorkActivity mActivity;
    private String sign;
    private int pageId;
    private int xPosition;
    private int yPosition;
    private int time;
    private File file;
    private Paint mWavePaint;
    /**
     * Number of wave arcs drawn, 1 to 3; 3 is the resting state.
     */
    private int mLevel = 3;
    private float mDensity;

    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 1, 2, 3, 1 and so on, one step every 300 ms, until the callback is removed.
            mLevel = mLevel % 3 + 1;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public AudioImageView(Context context) {
        super(context);
        // The cast fails with ClassCastException for any other context.
        mActivity = (CheckHomeWorkActivity) context;
        mDensity = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(54, 190, 135));
        background.setCornerRadius(4 * mDensity);
        ViewCompat.setBackground(this, background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // The 22 dp left padding keeps the text clear of the waves, which reach at most 8 + 3 ×
        // 3.5 = 18.5 dp from the left edge.
        setPadding((int) (22 * mDensity), (int) (6 * mDensity), (int) (6 * mDensity), (int) (6 * mDensity));
        setWidth((int) (58 * mDensity));
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setColor(Color.WHITE);
        mWavePaint.setStrokeWidth(1.5f * mDensity);
        mWavePaint.setStrokeCap(Paint.Cap.ROUND);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.playMp3(sign, AudioImageView.this);
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hides any other shown delete icon before showing this one; returning true
                // consumes the press so no click follows.
                mActivity.dismissDeleteIcon();
                DeleteView deleteView = mActivity.getDeleteAudio(sign);
                if (deleteView != null) {
                    deleteView.showDeleteIcon();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The waves share a center 8 dp from the left and halfway down; each arc spans 90 degrees
        // around the horizontal and opens to the right.
        float cx = 8 * mDensity;
        float cy = getHeight() / 2f;
        mWavePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, 1.5f * mDensity, mWavePaint);
        mWavePaint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i <= mLevel; i++) {
            // The radius grows 3.5 dp per level, so level 3 draws arcs at 3.5, 7 and 10.5 dp.
            float r = i * 3.5f * mDensity;
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -45, 90, false, mWavePaint);
        }
    }

    public void startAnim() {
        isPlaying = true;
        // Removing pending callbacks first keeps a second start from running two loops at double
        // speed.
        removeCallbacks(mAnimRunnable);
        mLevel = 1;
        post(mAnimRunnable);
    }

    public void stopAnim() {
        isPlaying = false;
        removeCallbacks(mAnimRunnable);
        // Back to three arcs so an idle bubble shows full waves; invalidate redraws because no
        // loop is running now.
        mLevel = 3;
        invalidate();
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

    public void setTime(int time) {
        this.time = time;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
