package org.bradarex.apprtc.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs the signalling client's work, in order, on one thread of its own with a Looper.
 */
public class LooperExecutor implements Executor
{
  private static final String TAG = "LooperExecutor";
  private HandlerThread thread;
  private Handler handler;

  /**
   * A second start keeps the thread that is already running.
   */
  public synchronized void requestStart()
  {
    if (this.thread != null) {
      return;
    }
    this.thread = new HandlerThread(TAG);
    this.thread.start();
    this.handler = new Handler(this.thread.getLooper());
  }

  /** Work already queued still runs; later work is dropped. */
  public synchronized void requestStop()
  {
    if (this.thread == null) {
      return;
    }
    // quitSafely still runs messages already due; delayed ones are discarded.
    this.thread.quitSafely();
    this.thread = null;
    this.handler = null;
  }

  public synchronized void execute(Runnable runnable)
  {
    // Before start or after stop, work is dropped with a warning and nothing is thrown.
    if (this.handler == null)
    {
      Log.w(TAG, "Running looper executor without calling requestStart()");
      return;
    }
    this.handler.post(runnable);
  }
}
