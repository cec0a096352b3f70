/*
 * Counts activity lifecycle callbacks once registered with an Application. It logs whether any
 * activity is resumed (resumes exceed pauses) or started (starts exceed stops). Nothing reads the
 * counts outside this class.
 */
package com.ixlefen.meeting.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * Static, so every instance shares the counts, and they are never reset.
     */
    private static int resumedCount;
    private static int pausedCount;
    private static int startedCount;
    private static int stoppedCount;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivityDestroyed(Activity activity) {}

    public void onActivityPaused(Activity activity) {
        pausedCount++;
        // Checked after the increment: after two resumes and one pause it reads 2 > 1 and logs
        // true.
        Log.w("test", "application is in foreground: " + (resumedCount > pausedCount));
    }

    public void onActivityResumed(Activity activity) {
        resumedCount++;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        Log.w("test", "application is visible: " + (startedCount > stoppedCount));
    }
}
