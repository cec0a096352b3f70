package org.bradarex.apprtc;

import org.webrtc.RendererCommon;

/**
 * Holds only the call-control callbacks: the call screen draws its own controls in
 * activity_fullscreen, so there is no separate control fragment.
 */
public final class CallFragment
{
  /**
   * No instances are made; the class only holds the interface below.
   */
  private CallFragment() {}

  /**
   * Each method is one action from the call screen's controls, passed to whatever drives the call.
   */
  public interface OnCallEvents
  {
    void onCallHangUp();

    void onCameraSwitch();

    void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

    void onCaptureFormatChange(int width, int height, int framerate);
  }
}
