package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Confirm dialogs of the offerwall screens. */
public class DialogUtil {
    private static DialogUtil sInstance;
    private Context mContext;

    private DialogUtil() {}

    /** The shared instance, showing its dialogs on the given (activity) context. */
    public static DialogUtil getInsance(Context context) {
        if (sInstance == null) {
            sInstance = new DialogUtil();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    /** Shows message with OK and Cancel; either listener may be null, and both buttons close the dialog. */
    public void showMessageConfirm(String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(mContext)
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .setCancelable(false)
                .show();
    }
}
