/*
 * A RelativeLayout over the homework image that, while touching is switched on, places a sign of
 * the current signType where the finger lifts. The position is pulled back when the sign would run
 * past the current width or height. The owning activity must be set with setActivity before
 * touching is enabled, because the touch handler reads the sign size and canvas size from it.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.briretix.student.lib.activity.CheckHomeWorkActivity;

public class ImageLayer extends RelativeLayout{
     /**
      * The last touch-up position. The getX and getY overrides return these instead of the view's
      * own position.
      */
     public float x,y;
     public int signType;
     public CheckHomeWorkActivity mActivity;
     public boolean canTouch=false;


    public ImageLayer(Context context) {
        super(context);
    }

    public ImageLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(CheckHomeWorkActivity activity){
        mActivity=activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While canTouch is false the whole gesture goes unconsumed, so Android does not deliver
        // the later ACTION_UP to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(canTouch){
                    x=event.getX();
                    y=event.getY();
                    int currentWH[]=mActivity.getCurrentWH();
                    // Pulls the point back if the sign would overflow the right edge. Example:
                    // width 1000, sign width 100, touch x 920 gives 1020 > 1000, so x becomes 950.
                    if((x+mActivity.signLayoutWidth)>currentWH[0]){
                        x=currentWH[0]-mActivity.signLayoutWidth/2;
                    }
                    if((y+mActivity.signLayoutHeight)>currentWH[1]){
                        y=currentWH[1]-mActivity.signLayoutHeight/2;
                    }
                    mActivity.addSign((int)x,(int)y,signType,true);
                }
                break;
        }
        if(canTouch){
            return true;
        }
        return false;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setSignType(int signTyper) {
        signType = signTyper;
    }

}
