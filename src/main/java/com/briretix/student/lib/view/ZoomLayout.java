/*
 * A LinearLayout that zooms and pans its content by passing touches to a ZoomEngine and applying
 * the matrix the engine reports back through onUpdate. Without clickable children, the stored
 * matrix is set on the canvas while each child is drawn. With clickable children, the first
 * child's own translation and scale are set instead, so its touch targets move with it. The
 * content size given to the engine is refreshed from the child's laid-out size on every global
 * layout pass. It also spots double taps itself and sends a "zoom_to_origin" broadcast, and all
 * ZoomApi calls are forwarded to the engine.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.briretix.student.lib.R;

/**
 * An advanced layout that is able to zoom, pan, and respond to gestures.
 */
public class ZoomLayout extends LinearLayout implements ZoomEngine.Listener, ZoomApi {

    private static final String TAG = "ZoomLayout";

    /**
     * Created in the constructor before any setter runs, because every ZoomApi method dereferences
     * it through getEngine.
     */
    private ZoomEngine mEngine;
    /**
     * Copy of the last matrix from onUpdate. drawChild reads it, and setHasClickableChildren
     * replays it.
     */
    private Matrix mMatrix = new Matrix();
    // Matrix values are allocated only once and updated when requested, on demand.
    private float[] mMatrixValues = new float[9];

    // A rect instance to avoid object instantiation
    private RectF mChildRect = new RectF();

    private boolean mHasClickableChildren;
    /**
     * Copy made with MotionEvent.obtain, because the system reuses the MotionEvent objects it
     * passes in.
     */
    private MotionEvent mPreviousUpEvent;
    private MotionEvent mCurrentDownEvent;
    /**
     * Milliseconds, since it is compared against differences of getEventTime values.
     */
    private final int DOUBLE_TAP_TIMEOUT=500;
    private boolean mDoubleTapEnabled =true ;
    Context mContext;
    /**
     * Default values flag absent attributes. For example, a minZoom or maxZoom left out of XML
     * reads as -1, so its setter is skipped and the engine keeps its own limit.
     * setWillNotDraw(false) clears the flag ViewGroups carry by default so this layout goes
     * through its draw pass.
     */
    public ZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ZoomEngine, defStyleAttr, 0);
        // Attributes are read by their position in the ZoomEngine styleable array, not through
        // generated constants. Reordering the attribute declaration changes which value each of
        // these lines reads.
        final boolean allowOverScrollHorizontal = a.getBoolean(7, true);
        final boolean allowOverScrollVertical = a.getBoolean(8, true);
        final boolean horizontalPanEnabled = a.getBoolean(1, true);
        final boolean verticalPanEnabled = a.getBoolean(11, true);
        final boolean overPinchable = a.getBoolean(6, true);
        final boolean zoomEnabled = a.getBoolean(12, true);
        final boolean hasClickableChildren = a.getBoolean(0, false);
        final float minZoom = a.getFloat(4, -1f);
        final float maxZoom = a.getFloat(2, -1f);
        final int minZoomType = a.getInteger(5, 0);
        final int maxZoomType = a.getInteger(3, 0);
        final int alignment = a.getInteger(9, 2);
        final int gravity = a.getInt(10, Gravity.TOP);
        a.recycle();

        mEngine = new ZoomEngine(context, this, this);
        setTransformation(alignment, gravity);
        setOverScrollHorizontal(allowOverScrollHorizontal);
        setOverScrollVertical(allowOverScrollVertical);
        setHorizontalPanEnabled(horizontalPanEnabled);
        setVerticalPanEnabled(verticalPanEnabled);
        setOverPinchable(overPinchable);
        setZoomEnabled(zoomEnabled);
        if (minZoom > -1f) setMinZoom(minZoom, minZoomType);
        if (maxZoom > -1f) setMaxZoom(maxZoom, maxZoomType);
        setHasClickableChildren(hasClickableChildren);

        setWillNotDraw(false);
    }

    public ZoomLayout(@NonNull Context context) {
        this(context, null);
    }

    public ZoomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is measured against this layout's own specs rather than through
        // LinearLayout's orientation pass.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);
            if (child != null && child.getVisibility() != View.GONE) {
                // 不获取wrap_content高度
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // 一般容器只有一个child
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                int height = params.leftMargin;
            }
        }

             setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void addView(final View child, int index, final ViewGroup.LayoutParams params) {
        // The listener is registered before the child is attached and runs on every global layout.
        // It keeps the engine's content bounds equal to the child's current size, for example
        // 1080x3000 becomes rect (0,0,1080,3000). With several children, the one that reports last
        // wins, since they share mChildRect.
        ViewTreeObserver vto = child.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mChildRect.set(0, 0, child.getWidth(), child.getHeight());
                mEngine.setContentSize(mChildRect);
            }
        });
        super.addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The double-tap check sees every event first. Interception only happens with exactly two
        // pointers, so one-finger touches go on to the children.
        sendMsgDoubleClick(ev);
        return ev.getPointerCount() == 2 && (
                mEngine.onInterceptTouchEvent(ev)
                        || (mHasClickableChildren && super.onInterceptTouchEvent(ev))
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        sendMsgDoubleClick(ev);
        // The engine gets first refusal. LinearLayout's own handling is consulted only in
        // clickable-children mode.
        return mEngine.onTouchEvent(ev)
                || (mHasClickableChildren && super.onTouchEvent(ev));
    }

    /**
     * 发送双击放大缩小屏幕的广播
     * @param event
     */
    private void sendMsgDoubleClick(MotionEvent event ){
        // Only plain ACTION_DOWN and ACTION_UP are compared, so secondary-pointer actions are
        // ignored. A down counts as a double tap when a previous up is recorded and falls within
        // the time and distance limits. The broadcast is sent only while external storage reports
        // MEDIA_MOUNTED. The new down is recorded after the check, so it never pairs with itself.
        if (event.getAction()==MotionEvent.ACTION_DOWN){
            if (mPreviousUpEvent != null
                    && mCurrentDownEvent != null
                    && isConsideredDoubleTap(mPreviousUpEvent,event)
                    && mDoubleTapEnabled){
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    mContext.sendBroadcast(new Intent("zoom_to_origin"));
            }
            mCurrentDownEvent = MotionEvent.obtain(event);
        }
        else if(event.getAction()==MotionEvent.ACTION_UP) {
            mPreviousUpEvent = MotionEvent.obtain(event);
        }
    }

    /**
     * 判断是否是双击放大和缩小
     * @param firstDown 上一下按下
     * @param secondDown 被引发的按下
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown,MotionEvent secondDown){
        // Compares the new down with the previous up. For example, an up at 1000 and a down at
        // 1400 gives 400, which is within 500 and passes.
        if (secondDown.getEventTime()-firstDown.getEventTime() > DOUBLE_TAP_TIMEOUT){
            return false;
        }
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        // Compares squared distance with 1200, so the taps must be less than about 34.6 pixels
        // apart. For example, dx 20 and dy 25 gives 1025, a hit, while dx 30 and dy 25 gives 1525,
        // a miss.
        return deltaX * deltaX + deltaY * deltaY < 1200;
    }
    @Override
    public void onUpdate(ZoomEngine engine, Matrix matrix) {
        mMatrix.set(matrix);

        if (mHasClickableChildren) {
            final int count = getChildCount();
            if (count > 0) {
                View child = this.getChildAt(0);

                mMatrix.getValues(mMatrixValues);
                child.setPivotX(0);
                child.setPivotY(0);
                child.setTranslationX(mMatrixValues[Matrix.MTRANS_X]);
                child.setTranslationY(mMatrixValues[Matrix.MTRANS_Y]);
                child.setScaleX(mMatrixValues[Matrix.MSCALE_X]);
                child.setScaleY(mMatrixValues[Matrix.MSCALE_Y]);
            }
        } else {
            invalidate();
        }
        if ((this.isHorizontalScrollBarEnabled() || this.isVerticalScrollBarEnabled())
                && !awakenScrollBars()) {
            invalidate();
        }
    }

    @Override
    public void onIdle(ZoomEngine engine) {
        //do nothing
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // The sign is flipped and the pan is scaled by the real zoom. For example, panX -200 at
        // real zoom 2 gives an offset of 400.
        return (int) (mEngine.getPanX() * -1 * mEngine.getRealZoom());
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Content width times real zoom, for example 1080 at zoom 2 gives 2160, so scrollbar size
        // tracks the zoomed content.
        return (int) (mChildRect.width() * mEngine.getRealZoom());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return (int) (mEngine.getPanY() * -1 * mEngine.getRealZoom());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return (int) (mChildRect.height() * mEngine.getRealZoom());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret;
        // Canvas.setMatrix replaces rather than concatenates the current matrix, so the save and
        // restoreToCount around it hand the canvas back unchanged for the next child.
        if (!mHasClickableChildren) {
            int save = canvas.save();
            canvas.setMatrix(mMatrix);
            ret = super.drawChild(canvas, child, drawingTime);
            canvas.restoreToCount(save);
        } else {
            ret = super.drawChild(canvas, child, drawingTime);
        }
        return ret;
    }

    //region Extended methods

    /*
     * When the layout has clickable children, the first child itself is transformed
     * instead of the canvas. Switching back resets the child's transformation, and
     * the current state is re-applied if the layout has already been laid out.
     *
     * @param hasClickableChildren whether the ZoomLayout content has inner clickable controls
     */
    public void setHasClickableChildren(boolean hasClickableChildren) {
        if (mHasClickableChildren && !hasClickableChildren) {
            //case 'setHasClickableChildren true has been called before'
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.setScaleX(1);
                child.setScaleY(1);
                child.setTranslationX(0);
                child.setTranslationY(0);
            }
        }
        mHasClickableChildren = hasClickableChildren;
        // Before the first layout nothing is replayed, and the next onUpdate applies the current
        // mode.
        if (getWidth() > 0 && getHeight() > 0) {
            if (mHasClickableChildren) {
                onUpdate(mEngine, mMatrix);
            } else {
                invalidate();
            }
        }
    }

    /*
     * Returns the ZoomEngine instance that all the Zoom API calls are delegated to.
     */
    public ZoomEngine getEngine() {
        return mEngine;
    }
    //endregion

    //region Zoom API

    @Override
    public void setOverScrollHorizontal(boolean overScroll) {
        // Every ZoomApi method from here on forwards straight to the engine. The layout keeps no
        // copy of these settings.
        getEngine().setOverScrollHorizontal(overScroll);
    }

    @Override
    public void setOverScrollVertical(boolean overScroll) {
        getEngine().setOverScrollVertical(overScroll);
    }

    @Override
    public void setHorizontalPanEnabled(boolean enabled) {
        getEngine().setHorizontalPanEnabled(enabled);
    }

    @Override
    public void setVerticalPanEnabled(boolean enabled) {
        getEngine().setVerticalPanEnabled(enabled);
    }

    @Override
    public void setOverPinchable(boolean overPinchable) {
        getEngine().setOverPinchable(overPinchable);
    }

    @Override
    public void setZoomEnabled(boolean zoomEnabled) {
        getEngine().setZoomEnabled(zoomEnabled);
    }

    @Override
    public void setTransformation(int type, int gravity) {
        getEngine().setTransformation(type, gravity);
    }

    @Override
    public void moveTo(float zoom, float x, float y, boolean isFocalPoint) {
        getEngine().moveTo(zoom, x, y, isFocalPoint);
    }

    @Override
    public void panTo(float x, float y, boolean isFocalPoint) {
        getEngine().panTo(x, y, isFocalPoint);
    }

    @Override
    public void panBy(float x, float y, boolean isFocalPoint) {
        getEngine().panBy(x, y, isFocalPoint);
    }

    @Override
    public void zoomTo(float zoom, boolean isFocalPoint) {
        getEngine().zoomTo(zoom, isFocalPoint);
    }

    @Override
    public void zoomBy(float zoom, boolean isFocalPoint) {
        getEngine().zoomBy(zoom, isFocalPoint);
    }

    @Override
    public void zoomIn() {
        getEngine().zoomIn();
    }

    @Override
    public void zoomOut() {
        getEngine().zoomOut();
    }

    @Override
    public void realZoomTo(float realZoom, boolean isFocalPoint) {
        getEngine().realZoomTo(realZoom, isFocalPoint);
    }

    @Override
    public void setMaxZoom(float maxZoom, int type) {
        getEngine().setMaxZoom(maxZoom, type);
    }

    @Override
    public void setMinZoom(float minZoom, int type) {
        getEngine().setMinZoom(minZoom, type);
    }

    @Override
    public float getZoom() {
        return getEngine().getZoom();
    }

    @Override
    public float getRealZoom() {
        return getEngine().getRealZoom();
    }

    @Override
    public float getPanX() {
        return getEngine().getPanX();
    }

    @Override
    public float getPanY() {
        return getEngine().getPanY();
    }
    //endregion

}
