/*
 * Each public method picks a view whose window token names the window to act on, falling back to
 * the decor view when nothing has focus, and passes it to hide, which asks InputMethodManager to
 * close the keyboard.
 */
package com.ixlefen.meeting.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen or a dialog.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideKeyboard(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        hide(activity, view);
    }

    public static void hideKeyboard(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        hide(dialog.getContext(), view != null ? view : dialog.getWindow().getDecorView());
    }

    private static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard however it was opened, not only when it was shown implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
