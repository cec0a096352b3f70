package org.bradarex.apprtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

/**
 * Logs an uncaught exception and shows it in a dialog whose button finishes the call screen. A
 * crash of the main thread itself can't show anything any more, so it goes on to the handler that
 * was installed before.
 */
public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler
{
  private static final String TAG = "UnhandledException";
  private final Activity activity;
  private final Thread.UncaughtExceptionHandler previousHandler;

  public UnhandledExceptionHandler(Activity activity)
  {
    this.activity = activity;
    // The default handler in place when this one is constructed; main-thread crashes go on to it.
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  public void uncaughtException(Thread thread, Throwable e)
  {
    final String trace = Log.getStackTraceString(e);
    Log.e(TAG, "Uncaught exception in thread " + thread.getName() + ": " + trace);
    // A crashed main thread can't run the dialog, so the crash is passed on. With no earlier
    // handler it falls through to the dialog path.
    if ((thread == Looper.getMainLooper().getThread()) && (this.previousHandler != null))
    {
      this.previousHandler.uncaughtException(thread, e);
      return;
    }
    this.activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // A finishing activity can't show a dialog.
        if (activity.isFinishing()) {
          return;
        }
        // Not cancelable, so only Exit closes it, and that always finishes the screen.
        new AlertDialog.Builder(activity)
                .setTitle("Fatal error")
                .setMessage(trace)
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener()
                {
                  public void onClick(DialogInterface dialog, int which)
                  {
                    dialog.dismiss();
                    activity.finish();
                  }
                })
                .show();
      }
    });
  }
}
