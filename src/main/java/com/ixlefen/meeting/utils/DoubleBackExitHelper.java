/*
 * Makes the back key ask for confirmation. The first press, or any press more than 2000 ms after
 * the last recorded one, shows a toast and returns false; a press within that window cancels the
 * toast and returns true.
 */
package com.ixlefen.meeting.utils;

import android.app.Activity;
import android.widget.Toast;

import com.ixlefen.v02.R;

public class DoubleBackExitHelper {
    private Activity activity;
    private Toast exitToast;
    private long lastBackPressTime = 0;

    public DoubleBackExitHelper(Activity activity) {
        this.activity = activity;
    }

    private void showExitToast() {
        exitToast = Toast.makeText(activity, activity.getString(R.string.exit_confirm), Toast.LENGTH_SHORT);
        exitToast.show();
    }

    /**
     * Presses at t and t+1500 ms return false, then true; presses at t and t+2500 ms return false
     * both times.
     */
    public boolean shouldExitOnBack() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showExitToast();
            return false;
        } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            exitToast.cancel();
        }
        return true;
    }
}
