/*
 * Draws one homework page. First comes the background bitmap, scaled to the view's width and
 * turned by multiples of 90 degrees, then every finished stroke in drawPathList and the stroke
 * still being drawn. Touch input builds smoothed paths only after setPaintAble(true), and each
 * finished stroke is appended to drawPathList. drawPathList also holds ImageViewSign entries added
 * elsewhere; they are not drawn here but count for undo. rotatex keeps strokes on the same spot of
 * the page by mapping them from the old page transform to the new one.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One homework page: the page image (which can be turned by quarter turns) and
 * the teacher's freehand strokes on it. {@link #drawPathList} holds the strokes and
 * the right/wrong signs in the order they were made, so that {@link #undo()} takes
 * back the latest one.
 */
public class DrawingView extends View {

    /**
     * Mixed list. Path items are drawn and turned; drawing and rotation skip all other items, but
     * undo removes any kind.
     */
    public List<Object> drawPathList = new ArrayList<>();

    private Bitmap mBackground;
    private float mRotate;
    private boolean mPaintAble;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private Path mPath;
    private float mLastX;
    private float mLastY;

    public DrawingView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public void setBackground1(Bitmap bitmap) {
        mBackground = bitmap;
        invalidate();
    }

    public float getRotatex() {
        return mRotate;
    }

    /**
     * Turns the page image to the given angle; the strokes turn with it.
     */
    public void rotatex(float rotate) {
        // Before a bitmap or a layout exists there is no page transform, so only the angle is
        // stored and the strokes stay as they are.
        if (mBackground != null && getWidth() > 0) {
            Matrix toNew = new Matrix();
            // Strokes are in view coordinates. Undoing the old page transform takes them back to
            // bitmap coordinates, and the new one places them on the turned page. If the old
            // matrix is not invertible, the strokes are left unchanged.
            if (pageMatrix(mRotate).invert(toNew)) {
                toNew.postConcat(pageMatrix(rotate));
                for (Object item : drawPathList) {
                    if (item instanceof Path) {
                        ((Path) item).transform(toNew);
                    }
                }
            }
        }
        mRotate = rotate;
        invalidate();
    }

    public void setPaintAble(boolean paintAble) {
        mPaintAble = paintAble;
    }

    /**
     * Takes back the latest stroke or sign.
     */
    public void undo() {
        // Loops only to skip signs the user already removed by hand. The first live item is
        // removed and the method returns, so one call takes back at most one item, and an empty
        // list does nothing.
        while (!drawPathList.isEmpty()) {
            Object last = drawPathList.remove(drawPathList.size() - 1);
            if (last instanceof ImageViewSign) {
                ImageViewSign sign = (ImageViewSign) last;
                if (sign.getParent() == null) {
                    // already deleted by hand
                    continue;
                }
                ((CheckHomeWorkActivity) getContext()).deleteRightSign(sign.getmyId());
            }
            invalidate();
            return;
        }
    }

    // Maps the bitmap onto the view: turned about its center and scaled to the view's width.
    private Matrix pageMatrix(float rotate) {
        int bw = mBackground.getWidth();
        int bh = mBackground.getHeight();
        // Quarter turns swap the bitmap's width and height on screen. A 1000x1400 bitmap turned 90
        // degrees in a 500-wide view gets rw 1400, a scale of about 0.357, and a shown height of
        // about 357.
        boolean turned = rotate % 180 != 0;
        float rw = turned ? bh : bw;
        float rh = turned ? bw : bh;
        float scale = getWidth() / rw;
        Matrix matrix = new Matrix();
        // The order matters: centre the bitmap on the origin, turn it there, scale it, then move
        // its centre to the middle of the view width and half the shown height, so its top edge
        // sits at y 0.
        matrix.postTranslate(-bw / 2f, -bh / 2f);
        matrix.postRotate(rotate);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, rh * scale / 2f);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBackground != null) {
            canvas.drawBitmap(mBackground, pageMatrix(mRotate), mBitmapPaint);
        }
        for (Object item : drawPathList) {
            if (item instanceof Path) {
                canvas.drawPath((Path) item, mPaint);
            }
        }
        if (mPath != null) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPaintAble) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPath != null) {
                    // Each move adds a quadratic curve through the previous point to the midpoint,
                    // which smooths the line between the sampled points.
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPath != null) {
                    // Ends the stroke on the exact release point, which the midpoint curves stop
                    // short of.
                    mPath.lineTo(x, y);
                    drawPathList.add(mPath);
                    mPath = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // a pinch took over: drop the unfinished stroke
                mPath = null;
                break;
        }
        invalidate();
        // Returns true while painting is on, so the stroke keeps getting MOVE events. While
        // painting is off, the early return of false lets touches go to other views.
        return true;
    }
}
