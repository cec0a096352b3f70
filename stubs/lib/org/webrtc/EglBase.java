// Stand-in for the WebRTC engine's EglBase (the native engine can't be had here): no GL, only the shared context object.
package org.webrtc;

/** Holds the one rendering context that the renderers of a call share. */
public class EglBase {

    /** The context handed to the renderers; it is released together with its EglBase. */
    public static class Context {
        private boolean released;

        public boolean isReleased() {
            return released;
        }
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context.released = true;
    }
}
