/*
 * An ImageView that derives its height from its measured width and can draw an extra overlay
 * drawable on top of its image. Attribute 0 supplies the overlay and attribute 1 supplies a size
 * flag. When the flag is 0 and an image is set, the view keeps the image's aspect ratio; otherwise
 * it uses 16:9.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briretix.student.lib.R;

import org.apache.log4j.Logger;

public class ResizableImageView extends ImageView {
    /*自定义ImageView使其适应高度
    * */
    //图片等比例适应ImageView，适应高度
    Logger logger = Logger.getLogger(ResizableImageView.class);

    Drawable overLay;
    int size = 0;
    public ResizableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView, defStyleAttr, 0);

        int imgRes = typedArray.getResourceId(0, 0);
        size = typedArray.getInt(1, 0);
        if (imgRes != 0)
            overLay = ContextCompat.getDrawable(context, imgRes);
    }

    public ResizableImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is stretched to the drawing rect after the image is drawn, so it covers the
        // image.
        if (overLay != null) {
            Rect r = new Rect();
            this.getDrawingRect(r);
            overLay.setBounds(r);
            overLay.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable backGroundDrawable = getDrawable();
        // Keeps the image's ratio with ceil rounding. For example, width 720 with a 400x300 image
        // gives ceil(720*300/400) = 540. The height spec is ignored in both branches.
        if (backGroundDrawable != null && size == 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width *
                    (float) backGroundDrawable.getIntrinsicHeight() /
                    (float) backGroundDrawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Uses a fixed 16:9 ratio with integer division. For example, width 720 gives 720*9/16
            // = 405.
            int height = width * 9 / 16;
            setMeasuredDimension(width, height);
        }

    }
}
