/*
 * Surface view that passes Agora video frames to a BaseVideoRenderer and forwards its format,
 * mirror and lifecycle calls to it. The init overloads only record the EGL context and the
 * optional config and drawer. The renderer is actually set up later in onInitialize, after which
 * onStart, onStop and onDispose start, stop and release it. Each layout pass forces a fixed aspect
 * ratio onto the renderer.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.RendererCommon;
import io.agora.rtc.mediaio.AgoraSurfaceView;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.utils.ThreadUtils;

import java.nio.ByteBuffer;

public class MyAgoraView extends AgoraSurfaceView {
    private static final String TAG = AgoraSurfaceView.class.getSimpleName();

    /**
     * Built together with the view, so every delegating method can reach it from construction on.
     */
    private BaseVideoRenderer mRender = new BaseVideoRenderer(TAG);

    private io.agora.rtc.gl.EglBase.Context mEglContext;
    private int mConfigAttributes[];
    private RendererCommon.GlDrawer mDrawer;

    public MyAgoraView(Context context) {
        super(context);
        // Both constructors bind the renderer to this view, so frames it draws land on this
        // surface.
        mRender.setRenderView(this, this);
    }

    public MyAgoraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRender.setRenderView(this, this);
    }

    @Override
    public void init(EglBase.Context sharedContext) {
        this.mEglContext = sharedContext;
    }

    @Override
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        mEglContext = sharedContext;
        mConfigAttributes = configAttributes;
        mDrawer = drawer;
    }

    @Override
    public long getEGLContextHandle() {
        return mRender.getEGLContextHandle();
    }

    @Override
    public void setBufferType(MediaIO.BufferType bufferType) {
        mRender.setBufferType(bufferType);
    }

    @Override
    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mRender.setPixelFormat(pixelFormat);
    }

    @Override
    public void setMirror(boolean mirror) {
        mRender.getEglRender().setMirror(mirror);
    }

    @Override
    public boolean onInitialize() {
        // The three-argument setup is used only when the three-argument init stored both
        // attributes and drawer. If either is null, only the shared context is passed.
        if (mConfigAttributes != null && mDrawer != null) {
            mRender.init(mEglContext, mConfigAttributes,mDrawer);
        } else {
            mRender.init(mEglContext);
        }

        // Success is reported without checking the renderer's setup.
        return true;
    }

    @Override
    public boolean onStart() {
        return mRender.start();
    }

    @Override
    public void onStop() {
        mRender.stop();
    }

    @Override
    public void onDispose() {
        mRender.release();
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer data, int format, int width, int height, int rotation, long ts) {
        mRender.consume(data, format, width, height, rotation, ts);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long ts) {
        mRender.consume(data, format, width, height, rotation, ts);
    }

    @Override
    public void consumeTextureFrame(int texId, int format, int width, int height, int rotation, long ts, float[] matrix) {
        mRender.consume(texId, format, width, height, rotation, ts, matrix);
    }


    @Override
    public int getBufferType() {
        int ret = mRender.getBufferType();
        // The renderer reports -1 until a buffer type has been set, and that case becomes an
        // exception instead of a returned value.
        if (ret == -1) {
            throw new IllegalArgumentException("Buffer type is not set");
        }
        return ret;
    }

    @Override
    public int getPixelFormat() {
        int ret = mRender.getPixelFormat();
        // Same rule as getBufferType: -1 means no pixel format was set.
        if (ret == -1) {
            throw new IllegalArgumentException("Pixel format is not set");
        }
        return ret;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged: format: " + format + " size: " + width + "x" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Throws when called off the main thread. The bounds arguments are not used; each pass
        // only re-applies the ratio.
        ThreadUtils.checkIsOnMainThread();

        // The rendered video always uses a fixed aspect ratio
        mRender.getEglRender().setLayoutAspectRatio(1.805f);

    }
}
