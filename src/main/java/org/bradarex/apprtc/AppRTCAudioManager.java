/*
 * init records the mode, speakerphone and mute settings before changing them, takes transient
 * voice-call focus, enters communication mode and unmutes; close writes the recorded values back
 * and releases focus. The initialized flag makes repeated calls to either one do nothing and lets
 * close undo only a completed init. The listener runs after init and after each speakerphone
 * change that alters the state, but not after mute changes.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Audio of a call through android.media.AudioManager: init() saves the device's audio settings,
 * takes the voice-call audio focus and switches to communication mode; close() gives everything
 * back. The listener is told whenever the audio route changes.
 */
public class AppRTCAudioManager
{
  private static final String TAG = "AppRTCAudioManager";

  private final Runnable onStateChangeListener;
  private final AudioManager audioManager;
  private boolean initialized = false;
  /**
   * MODE_INVALID until init saves the real mode; close only restores it once init has run.
   */
  private int savedAudioMode = AudioManager.MODE_INVALID;
  private boolean savedIsSpeakerPhoneOn = false;
  private boolean savedIsMicrophoneMute = false;
  private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener()
  {
    // Focus changes are only logged; losing focus neither pauses nor mutes the call.
    public void onAudioFocusChange(int focusChange)
    {
      Log.d(TAG, "Audio focus change: " + focusChange);
    }
  };

  private AppRTCAudioManager(Context context, Runnable deviceStateChangeListener)
  {
    this.onStateChangeListener = deviceStateChangeListener;
    this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  }

  public static AppRTCAudioManager create(Context context, Runnable deviceStateChangeListener)
  {
    return new AppRTCAudioManager(context, deviceStateChangeListener);
  }

  public void init()
  {
    if (this.initialized) {
      return;
    }
    this.savedAudioMode = this.audioManager.getMode();
    this.savedIsSpeakerPhoneOn = this.audioManager.isSpeakerphoneOn();
    this.savedIsMicrophoneMute = this.audioManager.isMicrophoneMute();

    this.audioManager.requestAudioFocus(this.audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    // Starts the call with an open microphone even if it was muted before; the earlier state was
    // saved above and close puts it back.
    this.audioManager.setMicrophoneMute(false);
    this.initialized = true;
    onAudioStateChanged();
  }

  public void close()
  {
    if (!this.initialized) {
      return;
    }
    this.audioManager.setSpeakerphoneOn(this.savedIsSpeakerPhoneOn);
    this.audioManager.setMicrophoneMute(this.savedIsMicrophoneMute);
    this.audioManager.setMode(this.savedAudioMode);
    this.audioManager.abandonAudioFocus(this.audioFocusChangeListener);
    this.initialized = false;
  }

  public void setSpeakerphoneOn(boolean on)
  {
    // Returning early on an unchanged value keeps the listener from firing for calls that change
    // nothing.
    if (this.audioManager.isSpeakerphoneOn() == on) {
      return;
    }
    this.audioManager.setSpeakerphoneOn(on);
    onAudioStateChanged();
  }

  public void setMicrophoneMute(boolean on)
  {
    // Unlike setSpeakerphoneOn, a change here does not notify the listener.
    if (this.audioManager.isMicrophoneMute() == on) {
      return;
    }
    this.audioManager.setMicrophoneMute(on);
  }

  private void onAudioStateChanged()
  {
    Log.d(TAG, "Speakerphone " + (this.audioManager.isSpeakerphoneOn() ? "on" : "off"));
    if (this.onStateChangeListener != null) {
      this.onStateChangeListener.run();
    }
  }
}
