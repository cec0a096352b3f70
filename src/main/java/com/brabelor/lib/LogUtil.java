package com.brabelor.lib;

import android.util.Log;

/** Log output of the offerwall module under the tag "AdSync"; debug output only when that tag is loggable at DEBUG. */
public class LogUtil {
    private static final String TAG = "AdSync";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String msg) {
        if (isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
