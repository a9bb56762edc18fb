/*
 * An image view that clips its drawing to a rounded rectangle. The radius comes from attribute 0
 * in pixels, defaulting to 12 px. onLayout caches the view's size, and onDraw uses it to build a
 * path of straight edges joined by quadratic curves, clipping the canvas before the image is
 * drawn.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.briretix.student.lib.R;

public class RoundImageView extends AppCompatImageView {
    float defaultRadius = 12f;
    float radius;

    int width;  // view的宽
    int height; // view的高
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = typedArray.getDimension(0, defaultRadius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is applied only when the size exceeds the radius; a smaller view draws
        // unclipped. For example, with width 200 and radius 12, the top edge runs from x=12 to
        // x=188.
        if (width >= radius && height > radius) {
            Path path = new Path();
            /*从左上角的圆角开始*/
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            // 右上角的圆角
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            // 右下角的圆角
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            // 左下角的圆角
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            // 回到左上角的圆角开始的
            path.quadTo(0, 0, radius, 0);

            // The clip is set before super.onDraw, so the image is painted only inside the path.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
