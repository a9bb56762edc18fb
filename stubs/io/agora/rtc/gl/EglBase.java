// Stand-in for the Agora RTC SDK (native, Android devices only): the EGL base whose shared context a renderer may take.
package io.agora.rtc.gl;

public abstract class EglBase {

    public interface Context {
    }
}
