/*
 * Runs one WebRTC video call in a portrait, full-screen activity. onCreate builds the views and
 * both renderers on a shared EGL context, then checkPermissions starts the call once camera and
 * audio permissions are held. Room signaling events arrive from AppRTCClient and media events from
 * PeerConnectionClient; each is moved onto the UI thread before it touches shared state. Offers,
 * answers and ICE candidates pass between the two clients through these callbacks. mHandler drives
 * the elapsed-time clock, the optional call-length limit and the auto-hide of the controls.
 * disconnect is the single teardown path, and repeated calls to it are tolerated.
 */
package org.bradarex.apprtc;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;

import org.bradarex.apprtc.util.LooperExecutor;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses can extend it through the protected hooks (setRoomUrl, setGiftMaxCount, the gift
 * animations and the video timer). setRoomUrl has to run before checkPermissions reads mRoomUrl
 * and mRoomName.
 */
public class VideoChatActivity
  extends AppCompatActivity
  implements AppRTCClient.SignalingEvents, CallFragment.OnCallEvents, PeerConnectionClient.PeerConnectionEvents, EasyPermissions.PermissionCallbacks
{
  /**
   * Placement of the local preview in updateVideoView, in PercentFrameLayout.setPosition units.
   * Once connected it shrinks to a 28 by 28 box at (70, 2). While connecting it covers 0..100 in
   * both axes, the same area as the remote view.
   */
  private static final int LOCAL_HEIGHT_CONNECTED = 28;
  private static final int LOCAL_HEIGHT_CONNECTING = 100;
  private static final int LOCAL_WIDTH_CONNECTED = 28;
  private static final int LOCAL_WIDTH_CONNECTING = 100;
  private static final int LOCAL_X_CONNECTED = 70;
  private static final int LOCAL_X_CONNECTING = 0;
  private static final int LOCAL_Y_CONNECTED = 2;
  private static final int LOCAL_Y_CONNECTING = 0;
  /**
   * The what codes handled by mHandler. MSG_TIMER ticks the clock, MSG_LIMIT ends the call and
   * MSG_BUTTON_ANIM hides the controls. MSG_TIMER is also the code that disconnect clears from
   * mPauseTimeoutHandler.
   */
  private static final int MSG_BUTTON_ANIM = 2;
  private static final int MSG_LIMIT = 1;
  private static final int MSG_TIMER = 0;
  /**
   * Broadcast action sent when a call starts. Each running activity disconnects when it receives
   * this action from a different package.
   */
  public static final String NEW_VIDEO_CHAT_STARTED = "NewVideoChatStarted";
  private static final int REMOTE_HEIGHT = 100;
  private static final int REMOTE_WIDTH = 100;
  private static final int REMOTE_X = 0;
  private static final int REMOTE_Y = 0;
  /**
   * Interval in milliseconds passed to enableStatsEvents once the call connects.
   */
  private static final int STAT_CALLBACK_PERIOD = 1000;
  private static final String TAG = "VideoChatActivity";
  /**
   * Permissions checked and requested through EasyPermissions before any call setup runs.
   */
  private static final String[] CALL_PERMISSIONS = new String[] {Manifest.permission.CAMERA,
    Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.RECORD_AUDIO};
  /**
   * Intent extra keys. checkPermissions reads the same keys as string literals, so a renamed
   * constant must also be changed there.
   */
  public static final String EXTRA_AECDUMP_ENABLED = "org.bradarex.apprtc.AECDUMP";
  public static final String EXTRA_AUDIOCODEC = "org.bradarex.apprtc.AUDIOCODEC";
  public static final String EXTRA_AUDIO_BITRATE = "org.bradarex.apprtc.AUDIO_BITRATE";
  public static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.bradarex.apprtc.CAPTURETOTEXTURE";
  public static final String EXTRA_CMDLINE = "org.bradarex.apprtc.CMDLINE";
  public static final String EXTRA_DISPLAY_HUD = "org.bradarex.apprtc.DISPLAY_HUD";
  public static final String EXTRA_HWCODEC_ENABLED = "org.bradarex.apprtc.HWCODEC";
  public static final String EXTRA_LOOPBACK = "org.bradarex.apprtc.LOOPBACK";
  public static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.bradarex.apprtc.NOAUDIOPROCESSING";
  public static final String EXTRA_OPENSLES_ENABLED = "org.bradarex.apprtc.OPENSLES";
  public static final String EXTRA_ROOMID = "org.bradarex.apprtc.ROOMID";
  public static final String EXTRA_RUNTIME = "org.bradarex.apprtc.RUNTIME";
  public static final String EXTRA_TRACING = "org.bradarex.apprtc.TRACING";
  public static final String EXTRA_VIDEOCODEC = "org.bradarex.apprtc.VIDEOCODEC";
  public static final String EXTRA_VIDEO_BITRATE = "org.bradarex.apprtc.VIDEO_BITRATE";
  public static final String EXTRA_VIDEO_CALL = "org.bradarex.apprtc.VIDEO_CALL";
  public static final String EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED = "org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER";
  public static final String EXTRA_VIDEO_FPS = "org.bradarex.apprtc.VIDEO_FPS";
  public static final String EXTRA_VIDEO_HEIGHT = "org.bradarex.apprtc.VIDEO_HEIGHT";
  public static final String EXTRA_VIDEO_WIDTH = "org.bradarex.apprtc.VIDEO_WIDTH";
  /**
   * Cleared by disconnect. It only picks between two log paths in disconnectWithErrorMessage.
   */
  private boolean activityRunning;
  private AppRTCClient appRtcClient;
  private ImageButton btnDisconnect;
  private ImageButton btnMic;
  private ImageButton btnSpeak;
  private ImageButton cameraSwitchButton;
  private boolean commandLineRun;
  /**
   * Set on the UI thread when ICE connects and cleared when it disconnects. It decides the preview
   * layout, whether taps toggle the controls and whether a screenshot is taken.
   */
  private boolean iceConnected;
  private IntentFilter mHeadsetPlugFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
  private ImageView ivGiftAnim;
  protected ImageView ivGiftIcon;
  private LinearLayout llBottomButtons;
  protected LinearLayout llGift;
  private LinearLayout llTopButtons;
  private SurfaceViewRenderer localRender;
  private PercentFrameLayout localRenderLayout;
  private Toast logToast;
  private ProgressDialog mProgressDialog;
  private String mRoomName;
  private String mRoomUrl;

  private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
  private SurfaceViewRenderer remoteRender;
  private PercentFrameLayout remoteRenderLayout;
  private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
  private TextView roomName;
  private EglBase rootEglBase;
  private View rootView;
  private int runTimeMs;
  /**
   * Scaling used for the remote view, and for the local view while connecting. The scaling button
   * toggles it between FILL and FIT.
   */
  private RendererCommon.ScalingType scalingType;
  private AppRTCClient.SignalingParameters signalingParameters;
  protected TextView tvGiftInfo;
  private ImageButton videoScalingButton;
  private GLSurfaceView videoView;
  /**
   * Request code shared by requestPermissions and the AfterPermissionGranted annotation, so
   * EasyPermissions calls checkPermissions again once the user grants.
   */
  private final int RC_PERMISSIONOS = 1;
  private static final String[] MANDATORY_PERMISSIONS = {
    "android.permission.MODIFY_AUDIO_SETTINGS",
    "android.permission.RECORD_AUDIO",
    "android.permission.INTERNET"
  };

  private PeerConnectionClient peerConnectionClient = null;
  private AppRTCAudioManager audioManager = null;
  private boolean callControlFragmentVisible = true;
  private long callStartedTimeMs = 0;

  /**
   * Only tracks which camera icon to show; the real switch happens in
   * PeerConnectionClient.switchCamera.
   */
  private boolean cameraFront = true;
  /**
   * Latch set by reportError so that only the first error tears the call down.
   */
  private boolean isError;
  /**
   * True means the microphone is muted, which is the opposite of how the name reads. speakSetting
   * true means the speakerphone is on.
   */
  private boolean micSetting = false;
  private boolean speakSetting = true;
  /**
   * Wall-clock time of ICE connection. The clock and startVideoTimer measure from it, and it stays
   * 0 until then.
   */
  protected long startTime = 0L;
  /**
   * Call length limit in seconds; -1 until startVideoTimer is called.
   */
  private int mMaxTimeInSeconds = -1;

  /**
   * Any message delivered to this handler ends the call. disconnect removes pending messages of
   * code 0 from it.
   */
  Handler mPauseTimeoutHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      VideoChatActivity.this.disconnect();
    }
  };
  boolean m_bShouldMicOnOnResume = false;

  /**
   * Reached from onIceConnected after iceConnected is true, so updateVideoView moves the local
   * preview into the corner. The delay logged is measured from startCall's timestamp. The call
   * does nothing if a teardown or an error came first.
   */
  private void callConnected()
  {
    final long delay = System.currentTimeMillis() - this.callStartedTimeMs;
    Log.i("VideoChatActivity", "Call connected: delay=" + delay + "ms");
    if ((this.peerConnectionClient == null) || (this.isError))
    {
      Log.w("VideoChatActivity", "Call is connected in closed or error state");
      return;
    }
    updateVideoView();
    this.peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
  }

  /**
   * Runs from onCreate, and again through the annotation after a grant. Without all permissions it
   * only requests them; onPermissionsDenied then finishes the activity.
   */
  @pub.devrel.easypermissions.AfterPermissionGranted(RC_PERMISSIONOS)
  private void checkPermissions()
  {
    if (EasyPermissions.hasPermissions(this, CALL_PERMISSIONS))
    {
      Intent intent = getIntent();
      boolean loopback = intent.getBooleanExtra("org.bradarex.apprtc.LOOPBACK", false);
      boolean tracing = intent.getBooleanExtra("org.bradarex.apprtc.TRACING", false);
      // Missing numeric extras default to 0, and missing codec strings are null. Video call and
      // hardware codec default to true.
      this.peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(intent.getBooleanExtra("org.bradarex.apprtc.VIDEO_CALL", true), loopback, tracing, intent.getIntExtra("org.bradarex.apprtc.VIDEO_WIDTH", 0), intent.getIntExtra("org.bradarex.apprtc.VIDEO_HEIGHT", 0), intent.getIntExtra("org.bradarex.apprtc.VIDEO_FPS", 0), intent.getIntExtra("org.bradarex.apprtc.VIDEO_BITRATE", 0), intent.getStringExtra("org.bradarex.apprtc.VIDEOCODEC"), intent.getBooleanExtra("org.bradarex.apprtc.HWCODEC", true), intent.getBooleanExtra("org.bradarex.apprtc.CAPTURETOTEXTURE", false), intent.getIntExtra("org.bradarex.apprtc.AUDIO_BITRATE", 0), intent.getStringExtra("org.bradarex.apprtc.AUDIOCODEC"), intent.getBooleanExtra("org.bradarex.apprtc.NOAUDIOPROCESSING", false), intent.getBooleanExtra("org.bradarex.apprtc.AECDUMP", false), intent.getBooleanExtra("org.bradarex.apprtc.OPENSLES", false));

      this.commandLineRun = intent.getBooleanExtra("org.bradarex.apprtc.CMDLINE", false);
      this.runTimeMs = intent.getIntExtra("org.bradarex.apprtc.RUNTIME", 0);
      this.appRtcClient = new WebSocketRTCClient(this, new LooperExecutor());
      this.roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(this.mRoomUrl, this.mRoomName, loopback);

      // startCall creates audioManager, so the speakerphone setting can only be applied after it.
      startCall();
      this.audioManager.setSpeakerphoneOn(this.speakSetting);
      // In a command-line run with a positive RUNTIME, the call ends by itself after that many
      // milliseconds.
      if ((this.commandLineRun) && (this.runTimeMs > 0))
      {
        new Handler().postDelayed(new Runnable()
        {
          public void run()
          {
            VideoChatActivity.this.disconnect();
          }
        }, this.runTimeMs);
      }

      // The peer connection client is fetched after connectToRoom has been sent. onConnectedToRoom
      // dereferences it inside a UI-thread runnable; when that runnable is posted from another
      // thread, it runs only after this method returns, and by then the field is set.
      this.peerConnectionClient = PeerConnectionClient.getInstance();
      if (loopback)
      {
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // In loopback mode no network adapter types are excluded, so the call can connect locally.
        options.networkIgnoreMask = 0;
        this.peerConnectionClient.setPeerConnectionFactoryOptions(options);
      }
      this.peerConnectionClient.createPeerConnectionFactory(this, this.peerConnectionParameters, this);

      // HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug state at
      // once. That delivery can override the speakerphone setting applied above.
      registerReceiver(this.mHeadsetPlugReceiver, this.mHeadsetPlugFilter);

      // Announces the call with this package name, then listens for other packages' announcements.
      // The receiver ignores this package's own broadcast by name.
      Intent startedIntent = new Intent("NewVideoChatStarted");
      startedIntent.putExtra("app_name", getPackageName());
      sendBroadcast(startedIntent);
      registerReceiver(this.mBrAnotherVideoChatStarted, new IntentFilter("NewVideoChatStarted"));
    } else {
      EasyPermissions.requestPermissions(this, null, RC_PERMISSIONOS, CALL_PERMISSIONS);
    }
  }

  /**
   * Both branches log the error and show a short network toast before tearing down. The
   * errorMessage text itself goes only to the log.
   */
  private void disconnectWithErrorMessage(final String errorMessage)
  {
    String toastText;
    if ((!this.commandLineRun) && (this.activityRunning))
    {
      Log.e("VideoChatActivity", "Critical error: " + errorMessage);
      toastText = "Network problem for a moment";
    }
    else
    {
      Log.e("VideoChatActivity", "Critical error: " + errorMessage);
      toastText = "Network problem for a moment.";
    }
    Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    disconnect();
  }

  /**
   * The top bar fades to transparent and is set GONE only when the fade ends, so it stays laid out
   * during the animation. The disconnect button hides at once. The bShow guard makes repeated
   * calls do nothing.
   */
  private void hideButtons()
  {
    if (!this.bShow) {
      return;
    }
    this.bShow = false;
    this.llTopButtons.animate().alpha(0.0F).setListener(new Animator.AnimatorListener()
    {
      public void onAnimationCancel(Animator animator) {}

      public void onAnimationEnd(Animator animator)
      {
        VideoChatActivity.this.llTopButtons.setVisibility(View.GONE);
      }

      public void onAnimationRepeat(Animator animator) {}

      public void onAnimationStart(Animator animator) {}
    });
    this.btnDisconnect.setVisibility(View.GONE);
  }

  private void hideProgress()
  {
    if (this.mProgressDialog != null) {
      this.mProgressDialog.dismiss();
    }
  }

  /**
   * Cancels the previous toast first, so rapid messages replace each other instead of queueing.
   */
  private void logAndToast(String message)
  {
    Log.d("VideoChatActivity", message);
    if (this.logToast != null) {
      this.logToast.cancel();
    }

    this.logToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    this.logToast.show();
  }

  private void onAudioManagerChangedState() {}

  /**
   * Runs on the UI thread once the room is joined. The peer connection is created here with both
   * renderers and the shared EGL context, which is why signalingParameters must be stored first:
   * onLocalDescription reads its initiator flag.
   */
  private void onConnectedToRoomInternal(AppRTCClient.SignalingParameters params)
  {
    this.signalingParameters = params;
    this.peerConnectionClient.createPeerConnection(this.rootEglBase.getEglBaseContext(), this.localRender, this.remoteRender, this.signalingParameters);
    // The initiator sends an offer and returns. For it, the room parameters' candidate list is not
    // applied here.
    if (this.signalingParameters.initiator)
    {
      showProgress("Just a moment...");
      this.peerConnectionClient.createOffer();
      return;
    }
    // A joiner answers an offer that came with the room parameters. Otherwise it waits for
    // onRemoteDescription.
    if (params.offerSdp != null)
    {
      this.peerConnectionClient.setRemoteDescription(params.offerSdp);
      showProgress("Just a moment...");
      this.peerConnectionClient.createAnswer();
    }
    // Candidates that arrived with the room parameters are added after any remote description has
    // been set.
    if (params.iceCandidates != null)
    {
      Iterator iterator = params.iceCandidates.iterator();
      while (iterator.hasNext()) {
        this.peerConnectionClient.addRemoteIceCandidate((IceCandidate)iterator.next());
      }
    }
  }

  /**
   * May be called from any thread, since the work is moved onto the UI thread. The isError check
   * and set run there, so two near-simultaneous errors still cause one disconnect.
   */
  private void reportError(final String errorMessage)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (!VideoChatActivity.this.isError)
        {
          VideoChatActivity.this.isError = true;
          VideoChatActivity.this.disconnectWithErrorMessage(errorMessage);
        }
      }
    });
  }

  /**
   * Mirror of hideButtons: visibility is restored when the fade-in starts, so the bar is visible
   * while its alpha rises.
   */
  private void showButtons()
  {
    if (this.bShow) {
      return;
    }
    this.bShow = true;
    this.llTopButtons.animate().alpha(1.0F).setListener(new Animator.AnimatorListener()
    {
      public void onAnimationCancel(Animator animator) {}

      public void onAnimationEnd(Animator animator) {}

      public void onAnimationRepeat(Animator animator) {}

      public void onAnimationStart(Animator animator)
      {
        VideoChatActivity.this.llTopButtons.setVisibility(View.VISIBLE);
      }
    });
    this.btnDisconnect.setVisibility(View.VISIBLE);
  }

  /**
   * Creates the dialog only once and afterwards just updates its message. Back cancels it and ends
   * the call; touches outside do not.
   */
  private void showProgress(String message)
  {
    if (this.mProgressDialog == null)
    {
      this.mProgressDialog = new ProgressDialog(this);
      this.mProgressDialog.show();
      this.mProgressDialog.setCancelable(true);
      this.mProgressDialog.setCanceledOnTouchOutside(false);
      this.mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public void onCancel(DialogInterface dialog)
        {
          VideoChatActivity.this.disconnect();
        }
      });
    }
    this.mProgressDialog.setMessage(message);
  }

  /**
   * Records the start time used for the connect-delay log, sends the room join, then creates and
   * initializes the audio manager. Does nothing when appRtcClient was not created.
   */
  private void startCall()
  {
    if (this.appRtcClient == null)
    {
      Log.e("VideoChatActivity", "AppRTC client is not allocated for a call.");
      return;
    }
    this.callStartedTimeMs = System.currentTimeMillis();

    showProgress("Just a moment...");

    this.appRtcClient.connectToRoom(this.roomConnectionParameters);
    this.audioManager = AppRTCAudioManager.create(this, new Runnable()
    {
      public void run()
      {
        VideoChatActivity.this.onAudioManagerChangedState();
      }
    });
    Log.d("VideoChatActivity", "Initializing the audio manager...");
    this.audioManager.init();
  }

  /**
   * Taps on either video view only act after ICE connects. Any pending auto-hide is dropped first,
   * so a hide scheduled earlier cannot close a bar that was just reopened.
   */
  private void toggleCallControlFragmentVisibility()
  {
    if (!this.iceConnected) {
      return;
    }
    mHandler.removeMessages(MSG_BUTTON_ANIM);
    if (this.bShow)
    {
      hideButtons();
    }
    else
    {
      showButtons();
      mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000); // auto-hide after 5 sec.
    }
  }

  /**
   * The remote view always fills the layout and is never mirrored. The local preview is mirrored
   * and moves between full area and corner according to iceConnected, so this must run again
   * whenever that flag or scalingType changes.
   */
  private void updateVideoView()
  {
    this.remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
    this.remoteRender.setScalingType(this.scalingType);
    this.remoteRender.setMirror(false);
    if (this.iceConnected)
    {
      this.localRenderLayout.setPosition(LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
      // The small corner preview always uses FIT, whatever scalingType the user picked.
      this.localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }
    else
    {
      this.localRenderLayout.setPosition(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
      this.localRender.setScalingType(this.scalingType);
    }
    this.localRender.setMirror(true);
    this.localRender.requestLayout();
    this.remoteRender.requestLayout();
  }

  /**
   * Releases each resource once and nulls its field, so later calls skip anything already closed.
   * It stops the clock and the limit timer and hides the call body. It does not finish the
   * activity.
   */
  protected void disconnect()
  {
    hideProgress();
    this.activityRunning = false;
    if (this.appRtcClient != null)
    {
      this.appRtcClient.disconnectFromRoom();
      this.appRtcClient = null;
    }
    if (this.peerConnectionClient != null)
    {
      this.peerConnectionClient.close();
      this.peerConnectionClient = null;
    }

    if (this.localRender != null)
    {
      this.localRender.release();
      this.localRender = null;
    }
    if (this.remoteRender != null)
    {
      this.remoteRender.release();
      this.remoteRender = null;
    }
    if (this.audioManager != null)
    {
      this.audioManager.close();
      this.audioManager = null;
    }

    mHandler.removeMessages(MSG_TIMER);
    mHandler.removeMessages(MSG_LIMIT);
    mPauseTimeoutHandler.removeMessages(MSG_TIMER);
    findViewById(R.id.rlBody).setVisibility(View.GONE);
  }

  /**
   * Back does not leave the call; it only brings the controls back. Ending the call takes the
   * disconnect button or the progress dialog.
   */
  public void onBackPressed()
  {
    showButtons();
  }

  public void onCallHangUp()
  {
    disconnect();
  }

  public void onCameraSwitch()
  {
    if (this.peerConnectionClient != null) {
      this.peerConnectionClient.switchCamera();
    }
  }


  public void onCaptureFormatChange(int width, int height, int framerate)
  {
    if (this.peerConnectionClient != null) {
      this.peerConnectionClient.changeCaptureFormat(width, height, framerate);
    }
  }

  /**
   * The signaling channel closed, so the call ends on the UI thread.
   */
  public void onChannelClose()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        VideoChatActivity.this.hideProgress();
        VideoChatActivity.this.disconnect();
      }
    });
  }

  public void onChannelError(String description)
  {
    hideProgress();
    reportError(description);
  }

  public void onConnectedToRoom(final AppRTCClient.SignalingParameters params)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        VideoChatActivity.this.onConnectedToRoomInternal(params);
      }
    });
  }

  /**
   * Sets up window flags and all views first; checkPermissions runs last, because call setup needs
   * the renderers and the EGL context created here.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
    // FLAG_SECURE keeps the window content out of system screenshots and non-secure displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(4719744);
    getWindow().getDecorView().setSystemUiVisibility(4103);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_fullscreen);
    this.iceConnected = false;
    this.cameraFront = true;
    this.signalingParameters = null;
    // The starting scaling type, matching the FILL state that the scaling button toggles from.
    this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

    this.roomName = findViewById(R.id.room_name);
    this.roomName.setText("Video Chat will start soon ...");

    this.localRender = findViewById(R.id.local_video_view);
    this.remoteRender = findViewById(R.id.remote_video_view);

    this.localRenderLayout = findViewById(R.id.local_video_layout);
    this.remoteRenderLayout = findViewById(R.id.remote_video_layout);

    this.ivGiftAnim = findViewById(R.id.ivGifAnim);
    this.llGift = findViewById(R.id.llGift);
    this.llGift.setVisibility(View.GONE);
    this.ivGiftIcon = findViewById(R.id.ivGiftIcon);
    this.ivGiftIcon.setVisibility(View.GONE);
    this.tvGiftInfo = findViewById(R.id.tvGiftInfo);



    // The same tap handler on both video views toggles the controls.
    View.OnClickListener onClickListener = new View.OnClickListener()
    {
      public void onClick(View view)
      {
        VideoChatActivity.this.toggleCallControlFragmentVisibility();
      }
    };
    this.localRender.setOnClickListener(onClickListener);
    this.remoteRender.setOnClickListener(onClickListener);

    this.llTopButtons = findViewById(R.id.llTopButtons);
    this.llBottomButtons = findViewById(R.id.llBottomButtons);

    this.btnDisconnect = findViewById(R.id.button_disconnect);
    this.btnDisconnect.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        VideoChatActivity.this.disconnect();
      }
    });

    // Each control button below restarts the 5 second auto-hide, so the bar stays up while the
    // user interacts with it.
    this.cameraSwitchButton = findViewById(R.id.button_switch_camera);
    this.cameraSwitchButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        mHandler.removeMessages(MSG_BUTTON_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000);
        if (VideoChatActivity.this.peerConnectionClient != null)
        {
          VideoChatActivity.this.peerConnectionClient.switchCamera();
          // The icon is flipped only when a peer connection exists to switch; without one the tap
          // just restarts the hide timer.
          if (VideoChatActivity.this.cameraFront)
          {
            VideoChatActivity.this.cameraFront = false;
            cameraSwitchButton.setImageResource(R.drawable.camera_back);
          }
          else
          {
            VideoChatActivity.this.cameraFront = true;
            cameraSwitchButton.setImageResource(R.drawable.camera_ion);
          }

          VideoChatActivity.this.updateVideoView();
        }
      }
    });
    this.videoScalingButton = findViewById(R.id.button_scaling_mode);
    this.videoScalingButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        mHandler.removeMessages(MSG_BUTTON_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000);
        if (VideoChatActivity.this.scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        {
          VideoChatActivity.this.videoScalingButton.setImageResource(R.drawable.ic_action_full_screen);
          VideoChatActivity.this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        else
        {
          VideoChatActivity.this.videoScalingButton.setImageResource(R.drawable.ic_action_return_from_full_screen);
          VideoChatActivity.this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        }
        VideoChatActivity.this.updateVideoView();
      }
    });

    this.btnMic = findViewById(R.id.button_mic);
    this.btnMic.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        mHandler.removeMessages(MSG_BUTTON_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000);
        // micSetting is passed straight to setMicrophoneMute, so true mutes. The icon shows the
        // action the next tap will perform.
        if (VideoChatActivity.this.micSetting)
        {
          VideoChatActivity.this.micSetting = false;
          btnMic.setImageResource(R.drawable.mic_on);
          VideoChatActivity.this.logAndToast("Mic is ON");
        }
        else
        {
          VideoChatActivity.this.micSetting = true;
          btnMic.setImageResource(R.drawable.mic_off);
          VideoChatActivity.this.logAndToast("Mic is OFF");
        }
        VideoChatActivity.this.audioManager.setMicrophoneMute(VideoChatActivity.this.micSetting);
      }
    });
    this.btnSpeak = findViewById(R.id.button_speak);
    this.btnSpeak.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        mHandler.removeMessages(MSG_BUTTON_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000);
        // Example: from the start value true, a tap sets false and routes audio away from the
        // speakerphone.
        if (VideoChatActivity.this.speakSetting)
        {
          VideoChatActivity.this.speakSetting = false;
          btnSpeak.setImageResource(R.drawable.speaker_on);
          VideoChatActivity.this.logAndToast("Speaker is OFF.\nYou can hear by Earphone");
        }
        else
        {
          VideoChatActivity.this.speakSetting = true;
          btnSpeak.setImageResource(R.drawable.speaker_off);
          VideoChatActivity.this.logAndToast("Speaker is ON");
        }
        VideoChatActivity.this.audioManager.setSpeakerphoneOn(VideoChatActivity.this.speakSetting);
      }
    });
    // Only shows a toast; reporting itself is left to the reportUser hook.
    findViewById(R.id.ivReport).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        mHandler.removeMessages(MSG_BUTTON_ANIM);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000);
        VideoChatActivity.this.logAndToast("Reported.\nHe will be checked by manager.");
      }
    });

    // One EGL context is shared by both renderers and later by the peer connection in
    // onConnectedToRoomInternal. The local view is placed above the remote one so the corner
    // preview stays visible.
    this.rootEglBase = EglBase.create();
    this.localRender.init(this.rootEglBase.getEglBaseContext(), null);
    this.remoteRender.init(this.rootEglBase.getEglBaseContext(), null);
    this.localRender.setZOrderMediaOverlay(true);
    updateVideoView();

    checkPermissions();
  }

  /**
   * Ends a call that is still running, as the disconnect button does. The receivers may never
   * have been registered if permissions were denied, so unregister failures are ignored.
   */
  protected void onDestroy()
  {
    // disconnect also closes the audio manager, stops the clock and clears activityRunning.
    disconnect();
      // Clears any pending auto-hide, because disconnect leaves MSG_BUTTON_ANIM queued.
      mHandler.removeMessages(MSG_BUTTON_ANIM);
      super.onDestroy();
      if (this.logToast != null) {
        this.logToast.cancel();
      }
      this.rootEglBase.release();

      // Returns the system audio mode to normal after the call.
      AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      if (localAudioManager != null) {
        localAudioManager.setMode(AudioManager.MODE_NORMAL);
      }

    try
    {
      unregisterReceiver(this.mHeadsetPlugReceiver);
    }
    catch (Exception e) {}

    try
    {
      unregisterReceiver(this.mBrAnotherVideoChatStarted);
    }
    catch (Exception e) { }
  }

  /**
   * Local candidates are sent only while the signaling client still exists; after disconnect they
   * are dropped.
   */
  public void onIceCandidate(final IceCandidate candidate)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.appRtcClient != null) {
          VideoChatActivity.this.appRtcClient.sendLocalIceCandidate(candidate);
        }
      }
    });
  }

  public void onIceCandidatesRemoved(final IceCandidate[] candidates)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.appRtcClient != null) {
          VideoChatActivity.this.appRtcClient.sendLocalIceCandidateRemovals(candidates);
        }
      }
    });
  }

  /**
   * The early return avoids posting a second start. The clock starts at 00:00:00, ticks after 1
   * second, and the controls auto-hide.
   */
  public void onIceConnected()
  {
    if (this.iceConnected) {
      return;
    }
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        iceConnected = true;
        callConnected();
        hideProgress();
        startTime = System.currentTimeMillis();
        roomName.setText("00:00:00");
        mHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
        mHandler.sendEmptyMessageDelayed(MSG_BUTTON_ANIM, 5000); // auto-hide after 5 sec.
      }
    });
  }

  /**
   * Losing ICE ends the call; it does not wait for a reconnect.
   */
  public void onIceDisconnected()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        VideoChatActivity.this.iceConnected = false;
        VideoChatActivity.this.hideProgress();
        VideoChatActivity.this.disconnect();
      }
    });
  }

  /**
   * The same callback carries either an offer or an answer, and the initiator flag decides which
   * message is sent.
   */
  public void onLocalDescription(final SessionDescription sdp)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.appRtcClient != null)
        {
          VideoChatActivity.this.hideProgress();
          if (VideoChatActivity.this.signalingParameters.initiator) {
            VideoChatActivity.this.appRtcClient.sendOfferSdp(sdp);
          } else {
            VideoChatActivity.this.appRtcClient.sendAnswerSdp(sdp);
          }
        }
      }
    });
  }

  public void onPeerConnectionClosed() {
    hideProgress();
  }

  public void onPeerConnectionError(String description)
  {
    hideProgress();
    reportError(description);
  }

  public void onPeerConnectionStatsReady(StatsReport[] reports) {}

  /**
   * Without the permissions the call cannot run, so the activity returns RESULT_CANCELED and
   * closes.
   */
  public void onPermissionsDenied(int requestCode, List<String> perms)
  {
    Toast.makeText(this, getString(R.string.permission_not_enough), Toast.LENGTH_SHORT).show();
    setResult(Activity.RESULT_CANCELED);
    finish();
  }

  /**
   * Empty because the AfterPermissionGranted annotation already reruns checkPermissions on grant.
   */
  public void onPermissionsGranted(int requestCode, List<String> perms)
  {

  }

  /**
   * A non-initiator receiving an offer replies with an answer. The initiator only applies the
   * remote answer.
   */
  public void onRemoteDescription(final SessionDescription sdp)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.peerConnectionClient == null)
        {
          Log.e("VideoChatActivity", "Received remote SDP for non-initilized peer connection.");
          return;
        }
        VideoChatActivity.this.peerConnectionClient.setRemoteDescription(sdp);
        if (!VideoChatActivity.this.signalingParameters.initiator)
        {
          VideoChatActivity.this.showProgress("Just a moment...");
          VideoChatActivity.this.peerConnectionClient.createAnswer();
        }
      }
    });
  }

  public void onRemoteIceCandidate(final IceCandidate candidate)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.peerConnectionClient == null)
        {
          Log.e("VideoChatActivity", "Received ICE candidate for a non-initialized peer connection.");
          return;
        }
        VideoChatActivity.this.peerConnectionClient.addRemoteIceCandidate(candidate);
      }
    });
  }

  public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates)
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (VideoChatActivity.this.peerConnectionClient == null)
        {
          Log.e("VideoChatActivity", "Received ICE candidate removals for a non-initialized peer connection.");
          return;
        }
        VideoChatActivity.this.peerConnectionClient.removeRemoteIceCandidates(candidates);
      }
    });
  }

  /**
   * Forwarding to EasyPermissions lets it dispatch to the granted, denied or annotated callbacks.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Only stores the type; it shows on screen at the next updateVideoView.
   */
  public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType)
  {
    this.scalingType = scalingType;
  }

  protected void reportUser() {}

  /**
   * Called on every clock tick with tvGiftInfo; empty here for subclasses to fill.
   */
  protected void setGiftMaxCount(TextView view) {}

  protected void setRoomUrl(String url, String name)
  {
    this.mRoomUrl = url;
    this.mRoomName = name;
  }

  /**
   * A running animation is stopped first, so each call restarts from the first frame.
   */
  protected void showGiftReceivedAni()
  {
    ivGiftAnim.setBackgroundResource(R.drawable.gift_received_anim);
    AnimationDrawable animationDrawable = (AnimationDrawable)ivGiftAnim.getBackground();
    if (animationDrawable.isRunning()) {
      animationDrawable.stop();
    }
    animationDrawable.start();
  }

  protected void showGiftSentAni() {
    ivGiftAnim.setBackgroundResource(R.drawable.gift_sent_anim);
    AnimationDrawable animationDrawable = (AnimationDrawable)ivGiftAnim.getBackground();
    if (animationDrawable.isRunning()) {
      animationDrawable.stop();
    }
    animationDrawable.start();
  }

  /**
   * Schedules disconnect for when the limit is reached, measured from startTime. Example: limit
   * 300 s and 120000 ms elapsed gives a delay of 180000 ms; an overrun clamps to 0 and ends the
   * call at once. Before ICE connects startTime is 0, so the delay also clamps to 0. The product
   * is int, so it holds limits up to 2147483 seconds.
   */
  protected void startVideoTimer(int maxTimeInSeconds)
  {
    this.mMaxTimeInSeconds = maxTimeInSeconds;
    if (this.mMaxTimeInSeconds > 0)
    {
      long elapsed = System.currentTimeMillis() - startTime;
      int delay = (int)(this.mMaxTimeInSeconds * 1000 - elapsed);
      if (delay < 0) {
        delay = 0;
      }
      mHandler.sendEmptyMessageDelayed(MSG_LIMIT, delay);
    }
  }

  protected void stopVideoTimer()
  {
    mHandler.removeMessages(MSG_LIMIT);
  }

  /**
   * Returns false only when not connected or the body view is missing. Write errors, including a
   * null drawing cache, are caught and printed, and true is still returned.
   */
  protected boolean takeScreenShot(String path)
  {
    if (!this.iceConnected) {
      return false;
    }
    RelativeLayout body = findViewById(R.id.rlBody);
    if (body == null) {
      return false;
    }
    body.setDrawingCacheEnabled(true);
    body.buildDrawingCache();
    Bitmap screenShot = body.getDrawingCache();
    try
    {
      FileOutputStream fos = new FileOutputStream(path);
      // JPEG at quality 100, written to the given path, which is overwritten if it exists.
      screenShot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.close();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The cached bitmap is recycled and the cache turned off, so each shot rebuilds it.
    if ((screenShot != null) && (!screenShot.isRecycled()))
    {
      screenShot.recycle();
    }
    body.setDrawingCacheEnabled(false);
    return true;
  }

  /**
   * Inflates the menu bar layout without attaching it; the fragment manager adds it to the
   * container.
   */
  public static class MenuBarFragment
          extends Fragment
  {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      return inflater.inflate(R.layout.fragment_menubar, container, false);
    }
  }

  private BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_SYSTEM);
      // After disconnect the call has no audio to route.
      if (audioManager == null) return;
      // The plug broadcast's state extra is above 0 when a headset is plugged in, and audio then
      // leaves the speakerphone. It overrides the speaker button without updating speakSetting or
      // its icon.
      if (intent.getIntExtra("state", 0) > 0)
      {
        logAndToast("You can hear by Earphone");
        audioManager.setSpeakerphoneOn(false);
      }
      else
      {
        logAndToast("Speaker is ON");
        audioManager.setSpeakerphoneOn(true);
      }
    }
  };

  private BroadcastReceiver mBrAnotherVideoChatStarted = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      // A missing app_name is ignored, as is this package's own announcement, so only a call
      // started by another package ends this one.
      if ((intent.getAction() == null) || (!intent.getAction().equals("NewVideoChatStarted"))) {
        return;
      }
      String appName = intent.getStringExtra("app_name");
      if (appName != null)
      {
        if (appName.equals(getPackageName())) {
          return;
        }
        Log.d("VideoChatActivity", "Another Video Chat Started!");
        disconnect();
      }
    }
  };

  Handler mHandler = new Handler()
  {
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      long timeMilliseconds;
      // Elapsed time as hh:mm:ss, with hours wrapping at 24. Example: 3725000 ms gives 1 h, 62 %
      // 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05". Each tick reschedules the next, until
      // disconnect removes it.
      if (message.what == MSG_TIMER)
      {
        timeMilliseconds = System.currentTimeMillis() - startTime;
        String elapsedText = String.format("%02d:%02d:%02d", new Object[] { Long.valueOf(timeMilliseconds / 3600000L % 24L), Long.valueOf(timeMilliseconds / 60000L % 60L), Long.valueOf(timeMilliseconds / 1000L % 60L) });
        roomName.setText(elapsedText);

        setGiftMaxCount(tvGiftInfo);

        sendEmptyMessageDelayed(MSG_TIMER, 1000);
        return;
      }
      if (message.what == MSG_LIMIT)
      {
        disconnect();
        return;
      }
      if (message.what == MSG_BUTTON_ANIM) {
        hideButtons();
      }
    }
  };

  /**
   * Whether the controls are currently shown; the controls start visible.
   */
  boolean bShow = true;
}
