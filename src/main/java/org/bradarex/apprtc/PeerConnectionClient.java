/*
 * Every public method except the two setters queues a Runnable on one single-thread scheduled
 * executor, so the work runs one step at a time in call order. createPeerConnectionFactory must
 * come before createPeerConnection, and that must come before the offer, answer, description and
 * candidate calls, or those calls return without effect. The factory, the connection, the local
 * description, the held candidate list and the error flag are shared between these Runnables and
 * the two observers. Once reportError sets the error flag, most later steps do nothing. close
 * disposes of the connection and the factory and then reports back through the events.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.util.Log;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The peer connection of the call, driven on a thread of its own: makes the factory and the
 * connection, creates the offer or the answer and sets it as the local description, takes the
 * remote description and candidates (candidates that come before the remote description are held
 * until it is set), and reports to PeerConnectionEvents on that thread.
 */
public class PeerConnectionClient
{
  private static final String TAG = "PCRTCClient";
  /**
   * Built eagerly and returned by getInstance. createPeerConnectionFactory resets its per-call
   * state, so the instance serves one call at a time.
   */
  private static final PeerConnectionClient instance = new PeerConnectionClient();

  /**
   * A single daemon thread named after TAG runs every queued Runnable and every periodic stats run
   * one after another, so they never overlap. Being a daemon, it does not keep the process alive.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
  {
    public Thread newThread(Runnable runnable)
    {
      Thread thread = new Thread(runnable, TAG);
      thread.setDaemon(true);
      return thread;
    }
  });
  /**
   * Both observers live as long as the client and are reused for each new connection.
   */
  private final PCObserver pcObserver = new PCObserver();
  private final SDPObserver sdpObserver = new SDPObserver();

  /**
   * Read only when the factory Runnable runs, so set it before createPeerConnectionFactory. close
   * puts it back to null, so options must be set again for the next call.
   */
  private PeerConnectionFactory.Options options = null;
  private PeerConnectionFactory factory;
  private PeerConnection peerConnection;
  private PeerConnectionParameters peerConnectionParameters;
  private PeerConnectionEvents events;
  private boolean isInitiator;
  private boolean isError;
  private SessionDescription localSdp;
  /**
   * This list is non-null from connection creation until drainCandidates runs. While it is
   * non-null, addRemoteIceCandidate holds candidates here instead of giving them to the
   * connection.
   */
  private List<IceCandidate> queuedRemoteCandidates;
  private ScheduledFuture<?> statsTask;
  /**
   * Only switchCamera flips this value, and createPeerConnectionFactory puts it back to true.
   */
  private boolean frontCamera;

  /** Settings of a call, as the call screen reads them from its intent. */
  public static class PeerConnectionParameters
  {
    public final boolean videoCallEnabled;
    public final boolean loopback;
    public final boolean tracing;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public final String videoCodec;
    public final boolean videoCodecHwAcceleration;
    public final boolean captureToTexture;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean noAudioProcessing;
    public final boolean aecDump;
    public final boolean useOpenSLES;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth, int videoHeight, int videoFps, int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration, boolean captureToTexture, int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES)
    {
      this.videoCallEnabled = videoCallEnabled;
      this.loopback = loopback;
      this.tracing = tracing;
      this.videoWidth = videoWidth;
      this.videoHeight = videoHeight;
      this.videoFps = videoFps;
      this.videoStartBitrate = videoStartBitrate;
      this.videoCodec = videoCodec;
      this.videoCodecHwAcceleration = videoCodecHwAcceleration;
      this.captureToTexture = captureToTexture;
      this.audioStartBitrate = audioStartBitrate;
      this.audioCodec = audioCodec;
      this.noAudioProcessing = noAudioProcessing;
      this.aecDump = aecDump;
      this.useOpenSLES = useOpenSLES;
    }
  }

  /** Peer connection events, called on the client's thread. */
  public interface PeerConnectionEvents
  {
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceCandidatesRemoved(IceCandidate[] candidates);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(StatsReport[] reports);

    void onPeerConnectionError(String description);
  }

  PeerConnectionClient() {}

  public static PeerConnectionClient getInstance()
  {
    return instance;
  }

  public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options)
  {
    this.options = options;
  }

  /**
   * The per-call fields are reset on the caller's thread, and the factory itself is built later on
   * the executor. factory stays null until that Runnable runs, and every Runnable queued after it
   * sees the built factory.
   */
  public void createPeerConnectionFactory(Context context, PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events)
  {
    this.peerConnectionParameters = peerConnectionParameters;
    this.events = events;
    this.factory = null;
    this.peerConnection = null;
    this.isError = false;
    this.localSdp = null;
    this.queuedRemoteCandidates = null;
    this.frontCamera = true;
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        factory = new PeerConnectionFactory(options);
        Log.d(TAG, "Peer connection factory created.");
      }
    });
  }

  /** There is no media, so the renderers keep showing their plain frame. */
  public void createPeerConnection(EglBase.Context renderEGLContext, SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender, AppRTCClient.SignalingParameters signalingParameters)
  {
    // This only checks that createPeerConnectionFactory was called. Whether the factory was
    // actually built is checked again on the executor.
    if (this.peerConnectionParameters == null)
    {
      Log.e(TAG, "Creating peer connection without initializing factory.");
      return;
    }
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((factory == null) || (isError))
        {
          Log.e(TAG, "Peerconnection factory is not created");
          return;
        }
        // A fresh empty list puts addRemoteIceCandidate into holding mode until both descriptions
        // are set.
        queuedRemoteCandidates = new ArrayList<IceCandidate>();
        peerConnection = factory.createPeerConnection(pcObserver);
        isInitiator = false;
        Log.d(TAG, "Peer connection created.");
      }
    });
  }

  public void createOffer()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((peerConnection != null) && (!isError))
        {
          // In SDPObserver.onSetSuccess, isInitiator decides whether the first description set is
          // the local offer or the remote one.
          isInitiator = true;
          peerConnection.createOffer(sdpObserver);
        }
      }
    });
  }

  public void createAnswer()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((peerConnection != null) && (!isError))
        {
          isInitiator = false;
          peerConnection.createAnswer(sdpObserver);
        }
      }
    });
  }

  public void setRemoteDescription(final SessionDescription sdp)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((peerConnection != null) && (!isError)) {
          // If this succeeds, sdpObserver.onSetSuccess runs next.
          peerConnection.setRemoteDescription(sdpObserver, sdp);
        }
      }
    });
  }

  public void addRemoteIceCandidate(final IceCandidate candidate)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((peerConnection != null) && (!isError))
        {
          // A candidate that arrives before drainCandidates has run is held in the list, and any
          // later candidate is added to the connection at once.
          if (queuedRemoteCandidates != null) {
            queuedRemoteCandidates.add(candidate);
          } else {
            peerConnection.addIceCandidate(candidate);
          }
        }
      }
    });
  }

  public void removeRemoteIceCandidates(final IceCandidate[] candidates)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((peerConnection == null) || (isError)) {
          return;
        }
        // Held candidates are added first, so that a removal can find them.
        drainCandidates();
        // Removal needs the connection to exist and no error to be flagged. This is checked again
        // because the Runnable may run after close or an error.
        peerConnection.removeIceCandidates(candidates);
      }
    });
  }

  /** There is no camera device, so only the choice of camera is kept. */
  public void switchCamera()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        // Does nothing for audio-only calls or after an error. Otherwise it flips the kept choice,
        // for example from front (true) to back (false).
        if ((!peerConnectionParameters.videoCallEnabled) || (isError)) {
          return;
        }
        frontCamera = !frontCamera;
        Log.d(TAG, "Switched to the " + (frontCamera ? "front" : "back") + " camera.");
      }
    });
  }

  public void changeCaptureFormat(final int width, final int height, final int framerate)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if ((!peerConnectionParameters.videoCallEnabled) || (isError)) {
          return;
        }
        // Only the requested format is logged, and nothing is applied.
        Log.d(TAG, "Capture format (no camera device): " + width + "x" + height + "@" + framerate);
      }
    });
  }

  /** While enabled, the connection's stats are reported every periodMs. */
  public void enableStatsEvents(final boolean enable, final int periodMs)
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        // Any running schedule is cancelled first, so enabling twice never leaves two schedules
        // running. cancel(false) lets a getStats that is already running finish.
        if (statsTask != null)
        {
          statsTask.cancel(false);
          statsTask = null;
        }
        if (enable)
        {
          // The first run is at once (delay 0) and then one every periodMs. For example, 1000
          // gives runs at 0, 1000 and 2000 ms, each queued behind other work on the one thread. A
          // periodMs of zero or less makes scheduleAtFixedRate throw IllegalArgumentException.
          statsTask = executor.scheduleAtFixedRate(new Runnable()
          {
            public void run()
            {
              getStats();
            }
          }, 0, periodMs, TimeUnit.MILLISECONDS);
        }
      }
    });
  }

  public void close()
  {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        Log.d(TAG, "Closing peer connection.");
        // The stats are stopped first so no getStats runs against a disposed connection. The
        // connection is disposed of before the factory that made it.
        if (statsTask != null)
        {
          statsTask.cancel(false);
          statsTask = null;
        }
        if (peerConnection != null)
        {
          peerConnection.dispose();
          peerConnection = null;
        }
        if (factory != null)
        {
          factory.dispose();
          factory = null;
        }
        options = null;
        Log.d(TAG, "Closing peer connection done.");
        // This runs on the executor thread and needs events to be non-null, that is,
        // createPeerConnectionFactory must have been called.
        events.onPeerConnectionClosed();
      }
    });
  }

  private void getStats()
  {
    // When the stats task fires after close or an error, it returns without asking.
    if ((peerConnection == null) || (isError)) {
      return;
    }
    if (!peerConnection.getStats(new StatsObserver()
    {
      public void onComplete(StatsReport[] reports)
      {
        // The reports go to events on whatever thread the connection calls onComplete from.
        events.onPeerConnectionStatsReady(reports);
      }
    })) {
      // A false return is only logged, and no report follows for that run.
      Log.e(TAG, "getStats() returns false!");
    }
  }

  /**
   * The held candidates are added in arrival order and the list is set to null. Later candidates
   * then go straight to the connection, and a second call does nothing.
   */
  private void drainCandidates()
  {
    if (this.queuedRemoteCandidates != null)
    {
      Log.d(TAG, "Add " + this.queuedRemoteCandidates.size() + " remote candidates");
      for (IceCandidate candidate : this.queuedRemoteCandidates) {
        this.peerConnection.addIceCandidate(candidate);
      }
      this.queuedRemoteCandidates = null;
    }
  }

  /**
   * The error is logged at once on the caller's thread, but the event is raised on the executor.
   * The isError check there lets only the first error reach events, because the flag is set right
   * after that callback.
   */
  private void reportError(final String errorMessage)
  {
    Log.e(TAG, "Peerconnection error: " + errorMessage);
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        if (!isError)
        {
          events.onPeerConnectionError(errorMessage);
          isError = true;
        }
      }
    });
  }

  /** Called by the connection on the client's thread. */
  private class PCObserver implements PeerConnection.Observer
  {
    public void onIceCandidate(IceCandidate candidate)
    {
      // Local candidates go to events at once, with no holding.
      events.onIceCandidate(candidate);
    }

    public void onIceConnectionChange(PeerConnection.IceConnectionState newState)
    {
      Log.d(TAG, "IceConnectionState: " + newState);
      // Only CONNECTED and DISCONNECTED reach events, and every other state is only logged.
      if (newState == PeerConnection.IceConnectionState.CONNECTED) {
        events.onIceConnected();
      } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
        events.onIceDisconnected();
      }
    }
  }

  /**
   * The initiator sets its offer, then the remote answer; the other side sets the remote offer,
   * then its answer. Once both are set the held remote candidates are added.
   */
  private class SDPObserver implements SdpObserver
  {
    public void onCreateSuccess(SessionDescription sdp)
    {
      // Only one local description is allowed per factory setup. A second created description is
      // reported as an error rather than replacing the first.
      if (localSdp != null)
      {
        reportError("Multiple SDP create.");
        return;
      }
      localSdp = sdp;
      if ((peerConnection != null) && (!isError)) {
        // Passing this observer makes the local set report back through onSetSuccess.
        peerConnection.setLocalDescription(this, sdp);
      }
    }

    /**
     * Trace for the initiator: its offer is set while the remote description is still null, so the
     * offer goes to events; the answer is set later, the remote description is then non-null, and
     * the held candidates are drained. Trace for the other side: the remote offer is set while the
     * local description is still null, so nothing happens; its own answer is set next, and the
     * answer is sent and the held candidates drained.
     */
    public void onSetSuccess()
    {
      if ((peerConnection == null) || (isError)) {
        return;
      }
      if (isInitiator)
      {
        if (peerConnection.getRemoteDescription() == null) {
          events.onLocalDescription(localSdp);
        } else {
          drainCandidates();
        }
      }
      else if (peerConnection.getLocalDescription() != null)
      {
        events.onLocalDescription(localSdp);
        drainCandidates();
      }
    }

    public void onCreateFailure(String error)
    {
      reportError("createSDP error: " + error);
    }

    public void onSetFailure(String error)
    {
      reportError("setSDP error: " + error);
    }
  }
}
