/*
 * Turns a content size and a container size into one zoom and translation, and reports them
 * through onUpdate as a scale-then-translate matrix. The container's global layout passes and
 * setContentSize both lead to onSizeChanged. It computes the base zoom from the transformation
 * and, the first time, places the content by gravity; nothing moves until both sizes are positive.
 * The owner forwards touches to onInterceptTouchEvent and onTouchEvent, which feed a pinch
 * detector and a scroll/fling detector. A single mode, changed only through setState, decides
 * which of pinch, scroll, fling or animation may run. Leaving a fling or animation stops it, and
 * returning to NONE calls onIdle.
 */
package com.briretix.student.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

/**
 * Keeps the zoom and pan of a content rect inside a container view, driven by
 * pinch, scroll and fling gestures or by the {@link ZoomApi} calls, and reports
 * the resulting matrix (scale, then translation) to its {@link Listener}.
 */
public class ZoomEngine implements ViewTreeObserver.OnGlobalLayoutListener, ZoomApi {

    public interface Listener {
        void onUpdate(ZoomEngine engine, Matrix matrix);

        void onIdle(ZoomEngine engine);
    }

    private static final int NONE = 0;
    private static final int SCROLLING = 1;
    private static final int PINCHING = 2;
    private static final int ANIMATING = 3;
    private static final int FLINGING = 4;

    private static final int TOUCH_NO = 0;
    private static final int TOUCH_LISTEN = 1;
    private static final int TOUCH_STEAL = 2;

    private static final long ANIMATION_DURATION = 280;

    private View mView;
    private Listener mListener;
    private Matrix mMatrix = new Matrix();
    /**
     * The same object is handed to the listener each time and overwritten on every dispatch, so a
     * listener that keeps it sees later values.
     */
    private Matrix mOutMatrix = new Matrix();
    /**
     * One of the five mode constants; setState is the only place it changes.
     */
    private int mMode = NONE;
    /**
     * Set by the first onSizeChanged with positive sizes. Until then setState refuses, touches go
     * unclaimed and applyState does nothing.
     */
    private boolean mInitialized;
    private float mViewWidth;
    private float mViewHeight;
    private RectF mContentRect = new RectF();

    // zoom is relative to the base zoom; left/top is the translation of the scaled content
    private float mZoom = 1f;
    /**
     * Scale that fits the content according to the transformation; the real zoom is mZoom times
     * this.
     */
    private float mBaseZoom = 1f;
    private float mLeft;
    private float mTop;

    /**
     * The default limits apply to the relative zoom. With TYPE_REAL_ZOOM they are divided by the
     * base zoom when read.
     */
    private float mMinZoom = 0.8f;
    private int mMinZoomType = TYPE_ZOOM;
    private float mMaxZoom = 2.5f;
    private int mMaxZoomType = TYPE_ZOOM;
    private int mTransformation = TRANSFORMATION_CENTER_INSIDE;
    private int mTransformationGravity = Gravity.CENTER;
    private boolean mOverScrollHorizontal = true;
    private boolean mOverScrollVertical = true;
    private boolean mHorizontalPanEnabled = true;
    private boolean mVerticalPanEnabled = true;
    private boolean mOverPinchable = true;
    private boolean mZoomEnabled = true;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mFlingDetector;
    private OverScroller mFlingScroller;
    private ValueAnimator mAnimator;
    private float mLastFocusX;
    private float mLastFocusY;

    public ZoomEngine(Context context, View container, Listener listener) {
        mView = container;
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, new PinchListener());
        // With quick scale off, a double-tap drag doesn't start a pinch.
        mScaleDetector.setQuickScaleEnabled(false);
        mFlingDetector = new GestureDetector(context, new FlingScrollListener());
        mFlingScroller = new OverScroller(context);
        container.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass of the container; setContainerSize ignores unchanged sizes.
        setContainerSize(mView.getWidth(), mView.getHeight());
    }

    private void setContainerSize(float width, float height) {
        if (width == mViewWidth && height == mViewHeight) return;
        mViewWidth = width;
        mViewHeight = height;
        onSizeChanged();
    }

    public void setContentSize(RectF rect) {
        if (mContentRect.equals(rect)) return;
        // RectF.set copies the values, so later changes to the caller's rect have no effect until
        // it is passed again.
        mContentRect.set(rect);
        onSizeChanged();
    }

    private void onSizeChanged() {
        if (mViewWidth <= 0 || mViewHeight <= 0 || mContentRect.width() <= 0 || mContentRect.height() <= 0) {
            return;
        }
        // Read before mBaseZoom changes, so a resize keeps the real zoom the user sees. Example:
        // base 0.5 and zoom 2 give real zoom 1; a new base of 0.8 makes zoom 1.25, which is then
        // clamped.
        float realZoom = getRealZoom();
        mBaseZoom = computeBaseZoom();
        if (!mInitialized) {
            mZoom = ensureZoomBounds(1f, false);
            // Example: a 1000×800 container and 500×200 content, center inside, give base 2 and
            // real zoom 2, so the content is 1000×400. That leaves extraX 0 and extraY 400, so a
            // centered mTop is 200.
            float extraX = mViewWidth - mContentRect.width() * getRealZoom();
            float extraY = mViewHeight - mContentRect.height() * getRealZoom();
            mLeft = alignedPosition(extraX, true);
            mTop = alignedPosition(extraY, false);
            mInitialized = true;
        } else {
            // keep what the user sees: same real zoom and translation, within the new bounds
            mZoom = ensureZoomBounds(realZoom / mBaseZoom, false);
        }
        // Both branches end here, so a translation left from before the resize is pulled back
        // within the new bounds.
        mLeft += translationCorrection(mLeft, mZoom, true, false);
        mTop += translationCorrection(mTop, mZoom, false, false);
        dispatchOnMatrix();
    }

    private float computeBaseZoom() {
        float scaleX = mViewWidth / mContentRect.width();
        float scaleY = mViewHeight / mContentRect.height();
        switch (mTransformation) {
            case TRANSFORMATION_CENTER_INSIDE:
                // Center inside fits the whole content, center crop fills the container on both
                // axes, and none keeps one pixel per content unit.
                return Math.min(scaleX, scaleY);
            case TRANSFORMATION_CENTER_CROP:
                return Math.max(scaleX, scaleY);
            default:
                return 1f;
        }
    }

    // Where content smaller than the container (extra > 0 space) is placed, following the gravity.
    private float alignedPosition(float extra, boolean horizontal) {
        if (horizontal) {
            int gravity = mTransformationGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (gravity == Gravity.LEFT) return 0;
            if (gravity == Gravity.RIGHT) return extra;
        } else {
            int gravity = mTransformationGravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (gravity == Gravity.TOP) return 0;
            if (gravity == Gravity.BOTTOM) return extra;
        }
        // A gravity without LEFT/RIGHT or TOP/BOTTOM on this axis centers. extra is negative for
        // content larger than the container; onSizeChanged then corrects the result to bounds.
        return extra / 2f;
    }

    private float getMinZoom() {
        // Example: a real-zoom minimum of 1 with base zoom 2 is a relative minimum of 0.5.
        return mMinZoomType == TYPE_REAL_ZOOM ? mMinZoom / mBaseZoom : mMinZoom;
    }

    private float getMaxZoom() {
        return mMaxZoomType == TYPE_REAL_ZOOM ? mMaxZoom / mBaseZoom : mMaxZoom;
    }

    private float ensureZoomBounds(float zoom, boolean allowOverPinch) {
        float min = getMinZoom();
        float max = getMaxZoom();
        if (allowOverPinch && mOverPinchable) {
            // Example: with the default limits 0.8 and 2.5 the margin is 0.17, so a pinch may
            // reach 0.63 to 2.67 until it ends.
            float over = 0.1f * (max - min);
            min -= over;
            max += over;
        }
        return Math.max(min, Math.min(max, zoom));
    }

    private float getCurrentOverScroll() {
        // Example: an 800 px short side allows 80 px of over-scroll.
        return 0.1f * Math.min(mViewWidth, mViewHeight);
    }

    // The translation range {min, max} that keeps the scaled content within the container.
    private float[] translationBounds(float zoom, boolean horizontal) {
        float viewSize = horizontal ? mViewWidth : mViewHeight;
        float contentSize = (horizontal ? mContentRect.width() : mContentRect.height()) * zoom * mBaseZoom;
        // Content that fits is locked to its gravity position on that axis, with min equal to max.
        // Larger content may move between showing its right or bottom edge and its left or top
        // edge: 1500 px of content in a 1000 px view gives -500 to 0.
        if (contentSize <= viewSize) {
            float aligned = alignedPosition(viewSize - contentSize, horizontal);
            return new float[]{aligned, aligned};
        }
        return new float[]{viewSize - contentSize, 0};
    }

    // How much the translation must move so that the scaled content stays within bounds.
    private float translationCorrection(float value, float zoom, boolean horizontal, boolean allowOverScroll) {
        float[] bounds = translationBounds(zoom, horizontal);
        float min = bounds[0];
        float max = bounds[1];
        boolean overScroll = horizontal ? mOverScrollHorizontal : mOverScrollVertical;
        if (allowOverScroll && overScroll) {
            min -= getCurrentOverScroll();
            max += getCurrentOverScroll();
        }
        float desired = Math.max(min, Math.min(max, value));
        // Returns the delta for callers to add; it is zero when the value is already in range.
        return desired - value;
    }

    private void dispatchOnMatrix() {
        // Scales about the origin and then translates, so a content point p lands at p times the
        // real zoom plus the translation.
        mMatrix.setScale(getRealZoom(), getRealZoom());
        mMatrix.postTranslate(mLeft, mTop);
        mOutMatrix.set(mMatrix);
        mListener.onUpdate(this, mOutMatrix);
    }

    private boolean setState(int mode) {
        // Before initialization every request fails, which keeps gestures and animations off.
        if (!mInitialized) return false;
        if (mode == mMode) return true;
        int oldMode = mMode;
        switch (mode) {
            case SCROLLING:
                // Scrolling can't start during a pinch or an animation, and fling and pinch can't
                // start during an animation. NONE and ANIMATING are always accepted.
                if (oldMode == PINCHING || oldMode == ANIMATING) return false;
                break;
            case FLINGING:
            case PINCHING:
                if (oldMode == ANIMATING) return false;
                break;
        }
        mMode = mode;
        if (oldMode == FLINGING) {
            mFlingScroller.forceFinished(true);
        } else if (oldMode == ANIMATING && mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // mAnimator is cleared before cancel. The animator's listeners check it, so they
            // ignore the end callback the cancel causes instead of jumping to the targets.
            mAnimator = null;
            animator.cancel();
        }
        if (mode == NONE) {
            mListener.onIdle(this);
        }
        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Steals the gesture from children only when a gesture mode is active; onTouchEvent also
        // accepts merely listening.
        return processTouchEvent(ev) > TOUCH_LISTEN;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        return processTouchEvent(ev) > TOUCH_NO;
    }

    private int processTouchEvent(MotionEvent event) {
        if (!mInitialized) return TOUCH_NO;
        // While animating, touches are claimed but not fed to the detectors.
        if (mMode == ANIMATING) return TOUCH_STEAL;
        int action = event.getActionMasked();
        boolean result = mScaleDetector.onTouchEvent(event);
        // During a pinch the scroll detector isn't fed, so two fingers don't also pan.
        if (mMode != PINCHING) {
            result |= mFlingDetector.onTouchEvent(event);
        }
        if (mMode == SCROLLING && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            onScrollEnd();
        }
        if (result && mMode != NONE) {
            return TOUCH_STEAL;
        } else if (result) {
            return TOUCH_LISTEN;
        } else {
            // Nothing used the event, so the mode switches to NONE. onIdle is called only if the
            // mode changed.
            setState(NONE);
            return TOUCH_NO;
        }
    }

    private void onScrollEnd() {
        float fixX = translationCorrection(mLeft, mZoom, true, false);
        float fixY = translationCorrection(mTop, mZoom, false, false);
        // Over-scroll left by the drag springs back through an animation; if already in range, the
        // gesture ends idle.
        if (fixX != 0 || fixY != 0) {
            animateTo(mZoom, mLeft + fixX, mTop + fixY);
        } else {
            setState(NONE);
        }
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false keeps the detector from reporting this pinch.
            return mZoomEnabled && setState(PINCHING);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mMode != PINCHING) return false;
            mLastFocusX = detector.getFocusX();
            mLastFocusY = detector.getFocusY();
            // Allows over-pinch and, through applyPinch, over-scroll until the fingers lift.
            applyPinch(mZoom * detector.getScaleFactor(), mLastFocusX, mLastFocusY, true);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // go back within the zoom and pan bounds if the pinch went over them
            float zoom = ensureZoomBounds(mZoom, false);
            // Keeps the last focus point still while the zoom returns to its limits.
            float left = mLastFocusX - (mLastFocusX - mLeft) * zoom / mZoom;
            float top = mLastFocusY - (mLastFocusY - mTop) * zoom / mZoom;
            left += translationCorrection(left, zoom, true, false);
            top += translationCorrection(top, zoom, false, false);
            if (zoom != mZoom || left != mLeft || top != mTop) {
                animateTo(zoom, left, top);
            } else {
                setState(NONE);
            }
        }
    }

    private class FlingScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // True on every down, so processTouchEvent claims the gesture from its start and keeps
            // receiving it.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!setState(SCROLLING)) return false;
            // The detector's distances run from the new position to the old, hence the sign flip.
            // A disabled axis gets 0.
            float dx = mHorizontalPanEnabled ? -distanceX : 0;
            float dy = mVerticalPanEnabled ? -distanceY : 0;
            applyScaledPan(dx, dy, true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int vx = (int) (mHorizontalPanEnabled ? velocityX : 0);
            int vy = (int) (mVerticalPanEnabled ? velocityY : 0);
            return startFling(vx, vy);
        }
    }

    private boolean startFling(int velocityX, int velocityY) {
        if (velocityX == 0 && velocityY == 0) return false;
        // OverScroller works in ints, so the translation is truncated.
        int startX = (int) mLeft;
        int startY = (int) mTop;
        float[] boundsX = translationBounds(mZoom, true);
        float[] boundsY = translationBounds(mZoom, false);
        int minX = (int) boundsX[0];
        int maxX = (int) boundsX[1];
        int minY = (int) boundsY[0];
        int maxY = (int) boundsY[1];
        // Content that fits on both axes has nothing to fling.
        if (minX == maxX && minY == maxY) return false;
        if (!setState(FLINGING)) return false;
        int overX = mOverScrollHorizontal ? (int) getCurrentOverScroll() : 0;
        int overY = mOverScrollVertical ? (int) getCurrentOverScroll() : 0;
        // The over distances let the fling pass the bounds and spring back.
        mFlingScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
        mView.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                // Any mode change, such as a new touch, ends this frame loop.
                if (mMode != FLINGING) return;
                if (mFlingScroller.computeScrollOffset()) {
                    mLeft = mFlingScroller.getCurrX();
                    mTop = mFlingScroller.getCurrY();
                    dispatchOnMatrix();
                    mView.postOnAnimation(this);
                } else {
                    setState(NONE);
                }
            }
        });
        return true;
    }

    private void applyScaledPan(float dx, float dy, boolean allowOverScroll) {
        mLeft += dx;
        mTop += dy;
        // Passes allowOverScroll, so a drag can go past the bounds only by the over-scroll margin.
        mLeft += translationCorrection(mLeft, mZoom, true, allowOverScroll);
        mTop += translationCorrection(mTop, mZoom, false, allowOverScroll);
        dispatchOnMatrix();
    }

    private void applyPinch(float zoom, float focusX, float focusY, boolean allowOverPinch) {
        zoom = ensureZoomBounds(zoom, allowOverPinch);
        // Keeps the content point under the focus still. Example: focus 500 and left 100, with
        // zoom going from 1 to 2, give left -300. That content point was 400 px from the content
        // edge and is now 800 px, so it stays at 500.
        mLeft = focusX - (focusX - mLeft) * zoom / mZoom;
        mTop = focusY - (focusY - mTop) * zoom / mZoom;
        mZoom = zoom;
        mLeft += translationCorrection(mLeft, mZoom, true, allowOverPinch);
        mTop += translationCorrection(mTop, mZoom, false, allowOverPinch);
        dispatchOnMatrix();
    }

    // Moves to the given zoom and translation, kept within bounds, at once or animated.
    private void applyState(float zoom, float left, float top, boolean animate) {
        if (!mInitialized) return;
        // Bounds are strict here: programmatic moves get no over-pinch or over-scroll.
        zoom = ensureZoomBounds(zoom, false);
        left += translationCorrection(left, zoom, true, false);
        top += translationCorrection(top, zoom, false, false);
        if (animate) {
            animateTo(zoom, left, top);
        } else {
            // Switching to NONE first stops any fling or animation that would otherwise overwrite
            // the new values.
            setState(NONE);
            mZoom = zoom;
            mLeft = left;
            mTop = top;
            dispatchOnMatrix();
        }
    }

    private void animateTo(final float zoom, final float left, final float top) {
        // When already animating, setState succeeds without stopping the old animator, so it is
        // cancelled here.
        if (!setState(ANIMATING)) return;
        if (mAnimator != null) {
            ValueAnimator running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
        final float startZoom = mZoom;
        final float startLeft = mLeft;
        final float startTop = mTop;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator != animator) return;
                float f = (float) animation.getAnimatedValue();
                // Zoom and translation are interpolated in a straight line from start to target,
                // timed by the accelerate-decelerate curve.
                mZoom = startZoom + (zoom - startZoom) * f;
                mLeft = startLeft + (left - startLeft) * f;
                mTop = startTop + (top - startTop) * f;
                dispatchOnMatrix();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animator) return;
                mAnimator = null;
                // The exact targets are set at the end, and then NONE calls onIdle. mAnimator is
                // already null, so setState cancels nothing.
                mZoom = zoom;
                mLeft = left;
                mTop = top;
                dispatchOnMatrix();
                setState(NONE);
            }
        });
        mAnimator = animator;
        animator.start();
    }

    // The zoom change keeps the center of the container still.
    private void zoomAroundCenter(float zoom, boolean animate) {
        zoom = ensureZoomBounds(zoom, false);
        float cx = mViewWidth / 2f;
        float cy = mViewHeight / 2f;
        // Same focus math as applyPinch, with the container center as the focus.
        float left = cx - (cx - mLeft) * zoom / mZoom;
        float top = cy - (cy - mTop) * zoom / mZoom;
        applyState(zoom, left, top, animate);
    }

    @Override
    public void setOverScrollHorizontal(boolean overScroll) {
        mOverScrollHorizontal = overScroll;
    }

    @Override
    public void setOverScrollVertical(boolean overScroll) {
        mOverScrollVertical = overScroll;
    }

    @Override
    public void setHorizontalPanEnabled(boolean enabled) {
        mHorizontalPanEnabled = enabled;
    }

    @Override
    public void setVerticalPanEnabled(boolean enabled) {
        mVerticalPanEnabled = enabled;
    }

    @Override
    public void setOverPinchable(boolean overPinchable) {
        mOverPinchable = overPinchable;
    }

    @Override
    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
    }

    @Override
    public void setTransformation(int type, int gravity) {
        // Only stored here. The base zoom is recomputed on the next size change, while the gravity
        // is read at once by the bounds.
        mTransformation = type;
        mTransformationGravity = gravity;
    }

    @Override
    public void moveTo(float zoom, float x, float y, boolean animate) {
        // x and y are content units; multiplied by the clamped real zoom they become translations,
        // so within bounds getPanX and getPanY read back the same values.
        float realZoom = ensureZoomBounds(zoom, false) * mBaseZoom;
        applyState(zoom, x * realZoom, y * realZoom, animate);
    }

    @Override
    public void panTo(float x, float y, boolean animate) {
        applyState(mZoom, x * getRealZoom(), y * getRealZoom(), animate);
    }

    @Override
    public void panBy(float dx, float dy, boolean animate) {
        // dx and dy are content units, scaled by the current real zoom.
        applyState(mZoom, mLeft + dx * getRealZoom(), mTop + dy * getRealZoom(), animate);
    }

    @Override
    public void zoomTo(float zoom, boolean animate) {
        zoomAroundCenter(zoom, animate);
    }

    @Override
    public void zoomBy(float zoomFactor, boolean animate) {
        zoomAroundCenter(mZoom * zoomFactor, animate);
    }

    @Override
    public void zoomIn() {
        zoomBy(1.3f, true);
    }

    @Override
    public void zoomOut() {
        zoomBy(0.7f, true);
    }

    @Override
    public void realZoomTo(float realZoom, boolean animate) {
        // Example: real zoom 1 with base 2 is zoom 0.5.
        zoomAroundCenter(realZoom / mBaseZoom, animate);
    }

    @Override
    public void setMaxZoom(float maxZoom, int type) {
        mMaxZoom = maxZoom;
        mMaxZoomType = type;
        // A current zoom above the new limit drops to it at once, around the center.
        if (mZoom > getMaxZoom()) zoomTo(getMaxZoom(), false);
    }

    @Override
    public void setMinZoom(float minZoom, int type) {
        mMinZoom = minZoom;
        mMinZoomType = type;
        // Likewise, a zoom below the new minimum rises to it at once.
        if (mZoom < getMinZoom()) zoomTo(getMinZoom(), false);
    }

    @Override
    public float getZoom() {
        return mZoom;
    }

    @Override
    public float getRealZoom() {
        return mZoom * mBaseZoom;
    }

    @Override
    public float getPanX() {
        // The inverse of panTo: the translation divided by the real zoom, in content units.
        return mLeft / getRealZoom();
    }

    @Override
    public float getPanY() {
        return mTop / getRealZoom();
    }
}
