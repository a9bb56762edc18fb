/*
 * Places one mark view on the activity's imageLayer at a start position and, unless the mark is a
 * delete icon, lets the user drag it. onTouch records the press, starts a drag only once the
 * finger passes the touch slop (scaled by the page zoom), and moves the view by changing its
 * RelativeLayout margins. On release it can snap the view to the nearer side edge, then saves the
 * result. For audio and video marks, the matching delete icon is looked up when the drag starts
 * and moved by the same offset. savePosition writes the pixel position back into the mark view and
 * its partner icon, and also into the shared CmdsUtils command list scaled to a 500-unit-wide
 * page. Instances are made only through Builder, and build adds the view to the layer straight
 * away.
 */
package com.briretix.student.lib.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;
import com.briretix.student.lib.util.CmdsUtils;

import java.util.List;

/**
 * Puts a mark (sign, audio, video or delete icon) on the homework page layer of
 * {@link CheckHomeWorkActivity} and lets the teacher drag it; a drop stores the
 * new position in the view and in its cmd.
 */
public class DragView implements View.OnTouchListener {

    // types of the placed view
    private static final int TYPE_SIGN = 10;
    private static final int TYPE_AUDIO = 11;
    private static final int TYPE_AUDIO_DELETE = 12;
    private static final int TYPE_VIDEO = 13;
    private static final int TYPE_VIDEO_DELETE = 14;

    private CheckHomeWorkActivity mActivity;
    private View mView;
    private int mType;
    private boolean mNeedNearEdge;
    /**
     * A value of 0 or less here, or in mMaxHeight, means the layer's size is used, read again at
     * each use.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private int mStartLeft;
    private int mStartTop;
    private boolean mDragging;
    // the delete icon that moves along with an audio or video mark
    private View mPartner;
    private int mPartnerStartLeft;
    private int mPartnerStartTop;

    private DragView(Builder builder) {
        mActivity = builder.activity;
        mView = builder.view;
        mType = builder.type;
        mNeedNearEdge = builder.needNearEdge;
        mMaxWidth = builder.maxWidth;
        mMaxHeight = builder.maxHeight;
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = builder.defaultLeft;
        params.topMargin = builder.defaultTop;
        // The view is added in the constructor, so build has to be called after imageLayer exists
        // and only once per view.
        mActivity.imageLayer.addView(mView, params);
        // delete icons stay next to their mark, they are not dragged on their own
        if (mType != TYPE_AUDIO_DELETE && mType != TYPE_VIDEO_DELETE) {
            mView.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift coordinates taken relative to it.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                mStartLeft = params.leftMargin;
                mStartTop = params.topMargin;
                mDragging = false;
                // Returning false on DOWN lets the view's own click handling see the press, so a
                // plain tap still works as a click.
                return false;
            case MotionEvent.ACTION_MOVE:
                // the page may be zoomed: screen distances are scaled by the real zoom
                float zoom = mActivity.getRatio();
                // A 60px finger movement at zoom 2 moves the mark 30 layer pixels, which keeps it
                // under the finger on the scaled layer.
                int dx = (int) ((event.getRawX() - mDownX) / zoom);
                int dy = (int) ((event.getRawY() - mDownY) / zoom);
                if (!mDragging) {
                    // Moves within the slop are passed on untouched so a small jitter does not
                    // turn a tap into a drag.
                    if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                        return false;
                    }
                    startDrag(v, event);
                }
                // The position is always the start margin plus the total offset, not a step from
                // the last move, so rounding does not build up over many MOVE events.
                moveTo(mStartLeft + dx, mStartTop + dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                if (mNeedNearEdge) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    int maxLeft = getMaxWidth() - v.getWidth();
                    // Snaps horizontally and keeps the top. If the view's centre is left of the
                    // middle it goes to left 0; otherwise it goes to the right edge.
                    moveTo(p.leftMargin + v.getWidth() / 2 < getMaxWidth() / 2 ? 0 : maxLeft, p.topMargin);
                }
                savePosition();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed only while a drag is
                // running.
                return mDragging;
        }
    }

    private void startDrag(View v, MotionEvent event) {
        mDragging = true;
        // the view's own click / long press must not fire for a drag
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        v.onTouchEvent(cancel);
        cancel.recycle();
        // Reset on each drag, so sign marks never carry a partner and audio or video marks look up
        // their current icon afresh.
        mPartner = null;
        if (mType == TYPE_AUDIO) {
            // The cast relies on the type given to the Builder matching the class of the view.
            mPartner = mActivity.getDeleteAudio(((AudioImageView) mView).getSign());
        } else if (mType == TYPE_VIDEO) {
            mPartner = mActivity.getDeleteVideo(((VideoImageView) mView).getSign());
        }
        if (mPartner != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPartner.getLayoutParams();
            mPartnerStartLeft = p.leftMargin;
            mPartnerStartTop = p.topMargin;
        }
    }

    private int getMaxWidth() {
        return mMaxWidth > 0 ? mMaxWidth : mActivity.imageLayer.getWidth();
    }

    private int getMaxHeight() {
        return mMaxHeight > 0 ? mMaxHeight : mActivity.imageLayer.getHeight();
    }

    private void moveTo(int left, int top) {
        // Clamped so the whole view stays inside the area. If the view is larger than the area,
        // the min goes negative and the max pulls the value back to 0.
        left = Math.max(0, Math.min(left, getMaxWidth() - mView.getWidth()));
        top = Math.max(0, Math.min(top, getMaxHeight() - mView.getHeight()));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        mView.setLayoutParams(params);
        if (mPartner != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPartner.getLayoutParams();
            // The partner keeps its starting offset from the mark, based on the clamped position,
            // so it does not drift apart from the mark at an edge. The partner's own margins are
            // not clamped.
            p.leftMargin = mPartnerStartLeft + left - mStartLeft;
            p.topMargin = mPartnerStartTop + top - mStartTop;
            mPartner.setLayoutParams(p);
        }
    }

    private void savePosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        // Cmds store positions on a 500-unit-wide page. With a 1000px current width the ratio is
        // 2, so a left of 300px is saved as 150.
        float ratio = mActivity.getCurrentWidth() / 500f;
        if (mType == TYPE_SIGN) {
            ImageViewSign sign = (ImageViewSign) mView;
            sign.setxPosition(left);
            sign.setyPosition(top);
            sign.setMove(true);
            // Seal signs only update the position stored in the view; their cmd is left as it was.
            if (sign.getType() != CmdsUtils.SEAL_CMDS) {
                // the cmd keeps the point the sign marks, which is offset from the view's corner
                updateCmd(sign.getmyId(), left / ratio + CheckHomeWorkActivity.pointOffsetX,
                        top / ratio + CheckHomeWorkActivity.pointOffsetY);
            }
        } else if (mType == TYPE_AUDIO) {
            AudioImageView audio = (AudioImageView) mView;
            audio.setxPosition(left);
            audio.setyPosition(top);
            updateCmd(audio.getSign(), left / ratio, top / ratio);
        } else if (mType == TYPE_VIDEO) {
            VideoImageView video = (VideoImageView) mView;
            video.setxPosition(left);
            video.setyPosition(top);
            updateCmd(video.getSign(), left / ratio, top / ratio);
        }
        if (mPartner != null) {
            DeleteView delete = (DeleteView) mPartner;
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) delete.getLayoutParams();
            delete.setxPosition(p.leftMargin);
            delete.setyPosition(p.topMargin);
        }
    }

    @SuppressWarnings("unchecked")
    private void updateCmd(String id, float x, float y) {
        CmdsUtils cmds = CmdsUtils.getInstance();
        // indexPoint and cmdsList are parallel lists: the id's index in the first picks the cmd in
        // the second. An id that is not found is skipped without any error.
        int index = cmds.indexPoint.indexOf(id);
        if (index != -1) {
            List<Object> cmd = (List<Object>) cmds.cmdsList.get(index);
            // Slot 5 of the cmd holds the point as a "[x,y]" string built from float values, such
            // as "[150.0,40.5]".
            cmd.set(5, "[" + x + "," + y + "]");
        }
    }

    /**
     * Unset ints default to 0, which for the max size means following the layer size. The activity
     * and the view have to be set before build.
     */
    public static class Builder {
        private CheckHomeWorkActivity activity;
        private int defaultLeft;
        private int defaultTop;
        private boolean needNearEdge;
        private int maxWidth;
        private int maxHeight;
        private View view;
        private int type;

        public Builder setActivity(CheckHomeWorkActivity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setDefaultLeft(int left) {
            this.defaultLeft = left;
            return this;
        }

        public Builder setDefaultTop(int top) {
            this.defaultTop = top;
            return this;
        }

        public Builder setNeedNearEdge(boolean needNearEdge) {
            this.needNearEdge = needNearEdge;
            return this;
        }

        public Builder setMaxWH(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setView(View view, int type) {
            this.view = view;
            this.type = type;
            return this;
        }

        public DragView build() {
            return new DragView(this);
        }
    }
}
