// Stand-in for the WebRTC engine's RendererCommon (the native engine can't be had here): scaling types and renderer events.
package org.webrtc;

public class RendererCommon {

    /** How a frame is fitted into its view. */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /** Told by a renderer when it has shown its first frame. */
    public interface RendererEvents {
        void onFirstFrameRendered();
    }
}
