// Stand-in for the Agora RTC SDK (native, Android devices only): holds the GL drawer type a renderer may be given.
package io.agora.rtc.gl;

public class RendererCommon {

    public interface GlDrawer {
    }
}
