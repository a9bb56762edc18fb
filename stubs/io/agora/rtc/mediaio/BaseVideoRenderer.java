// Stand-in for the Agora RTC SDK (native, Android devices only): the renderer behind an AgoraSurfaceView. It keeps
// the view, formats and run state; with no GL and no media here, the frames it is given are not drawn.
package io.agora.rtc.mediaio;

import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.EglRenderer;
import io.agora.rtc.gl.RendererCommon;

import java.nio.ByteBuffer;

public class BaseVideoRenderer {
    private final String mTag;
    private final EglRenderer mEglRender = new EglRenderer();
    private SurfaceView mView;
    private int mBufferType = -1;
    private int mPixelFormat = -1;
    private boolean mInitialized;
    private boolean mStarted;

    public BaseVideoRenderer(String tag) {
        mTag = tag;
    }

    public void setRenderView(SurfaceView view, SurfaceHolder.Callback callback) {
        mView = view;
        view.getHolder().addCallback(callback);
    }

    public EglRenderer getEglRender() {
        return mEglRender;
    }

    public long getEGLContextHandle() {
        return 0;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        mBufferType = bufferType.intValue();
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mPixelFormat = pixelFormat.intValue();
    }

    public int getBufferType() {
        return mBufferType;
    }

    public int getPixelFormat() {
        return mPixelFormat;
    }

    public void init(EglBase.Context sharedContext) {
        mInitialized = mView != null;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        init(sharedContext);
    }

    public boolean start() {
        mStarted = mInitialized;
        Log.d(mTag, "start: " + mStarted);
        return mStarted;
    }

    public void stop() {
        mStarted = false;
    }

    public void release() {
        stop();
        mInitialized = false;
    }

    public void consume(ByteBuffer data, int format, int width, int height, int rotation, long ts) {
        // no media in this stand-in: frames are not drawn
    }

    public void consume(byte[] data, int format, int width, int height, int rotation, long ts) {
        // no media in this stand-in: frames are not drawn
    }

    public void consume(int texId, int format, int width, int height, int rotation, long ts, float[] matrix) {
        // no media in this stand-in: frames are not drawn
    }
}
