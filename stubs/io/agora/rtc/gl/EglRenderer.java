// Stand-in for the Agora RTC SDK (native, Android devices only): the renderer behind a BaseVideoRenderer; with no
// GL here it keeps the mirror and aspect settings that a drawing would use.
package io.agora.rtc.gl;

public class EglRenderer {
    private boolean mMirror;
    private float mLayoutAspectRatio;

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setLayoutAspectRatio(float layoutAspectRatio) {
        mLayoutAspectRatio = layoutAspectRatio;
    }
}
