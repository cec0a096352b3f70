// Stand-in for the WebRTC engine's SurfaceViewRenderer (the native engine and its media can't be had here):
// a SurfaceView that shows a plain frame once initialised and keeps the scaling and mirror settings.
package org.webrtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    /** Colour of the plain frame shown while a renderer is initialised (there is no video). */
    public static final int FRAME_COLOR = Color.rgb(0x20, 0x20, 0x20);

    private EglBase.Context eglContext;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean mirror;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        if (eglContext != null) {
            throw new IllegalStateException("Already initialised");
        }
        if (sharedContext != null && sharedContext.isReleased()) {
            throw new IllegalStateException("The shared context is released");
        }
        eglContext = sharedContext;
        setBackgroundColor(FRAME_COLOR);
        if (rendererEvents != null) {
            // This fires at once with no frame drawn, whereas WebRTC fires it when the first video
            // frame is shown.
            rendererEvents.onFirstFrameRendered();
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        setScaleX(mirror ? -1f : 1f);
    }

    public void release() {
        eglContext = null;
        setBackgroundColor(Color.BLACK);
    }
}
