/*
 * Draws its drawable as a circle. It renders the drawable into a bitmap of the view's size, uses
 * that bitmap as a shader, and fills a circle with it. The shader is rebuilt only when the
 * drawable or the view size changes.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle (head portraits). The image fills the circle, centered and cropped.
 */
public class CircleImage extends ImageView {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable mShaderDrawable;
    private int mShaderWidth;
    private int mShaderHeight;

    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // With no drawable or no size yet, plain ImageView drawing is used.
        if (drawable == null || width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        // The cache key is the drawable reference plus the width and height.
        if (drawable != mShaderDrawable || width != mShaderWidth || height != mShaderHeight) {
            mPaint.setShader(new BitmapShader(cropToView(drawable, width, height), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mShaderDrawable = drawable;
            mShaderWidth = width;
            mShaderHeight = height;
        }
        // The radius is half the shorter side, so a 100 × 60 view gets a circle of radius 30
        // centered at (50, 30).
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
    }

    // Draws the drawable into a bitmap of the view's size, scaled to cover it and centered.
    private Bitmap cropToView(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = drawable.copyBounds();
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        if (dw > 0 && dh > 0) {
            // The larger scale covers the whole view: a 200 × 100 drawable in a 100 × 100 view
            // keeps scale 1, sits at left -50, and its sides are cut off.
            float scale = Math.max((float) width / dw, (float) height / dh);
            int sw = Math.round(dw * scale);
            int sh = Math.round(dh * scale);
            int left = (width - sw) / 2;
            int top = (height - sh) / 2;
            drawable.setBounds(left, top, left + sw, top + sh);
        } else {
            // Without an intrinsic size, as with a color drawable, it is stretched to the view.
            drawable.setBounds(0, 0, width, height);
        }
        drawable.draw(canvas);
        // Restores the caller's bounds so drawing here does not move the drawable anywhere else it
        // is shown.
        drawable.setBounds(bounds);
        return bitmap;
    }
}
