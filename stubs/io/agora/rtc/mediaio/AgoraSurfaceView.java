// Stand-in for the Agora RTC SDK (native, Android devices only): the SurfaceView video sink that RtcEngine renders
// into; the engine drives it through onInitialize/onStart/onStop/onDispose and hands it frames.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.RendererCommon;

import java.nio.ByteBuffer;

/**
 * Declared abstract with no method bodies, so it renders nothing and can only be created through a
 * subclass. The Agora SDK's AgoraSurfaceView is a concrete view that draws the frames it receives.
 */
public abstract class AgoraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public AgoraSurfaceView(Context context) {
        super(context);
    }

    public AgoraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void init(EglBase.Context sharedContext);

    public abstract void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer);

    public abstract long getEGLContextHandle();

    public abstract void setBufferType(MediaIO.BufferType bufferType);

    public abstract void setPixelFormat(MediaIO.PixelFormat pixelFormat);

    public abstract void setMirror(boolean mirror);

    public abstract boolean onInitialize();

    public abstract boolean onStart();

    public abstract void onStop();

    public abstract void onDispose();

    public abstract void consumeByteBufferFrame(ByteBuffer data, int format, int width, int height, int rotation, long ts);

    public abstract void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long ts);

    public abstract void consumeTextureFrame(int texId, int format, int width, int height, int rotation, long ts, float[] matrix);

    public abstract int getBufferType();

    public abstract int getPixelFormat();
}
