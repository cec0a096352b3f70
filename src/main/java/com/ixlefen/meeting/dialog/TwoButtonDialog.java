/*
 * Works like MessageDialog, showing a title, a text, OK and an optional cancel button, but it uses
 * the dialog_gift layout. Its show method also copies the calling activity's system UI visibility
 * onto the dialog window. The static show overloads all lead to the seven-argument form, and
 * setData must run before setupViews reads the fields.
 */
package com.ixlefen.meeting.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {
    private String title;
    private String message;
    private String okText;
    private String cancelText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public TwoButtonDialog(Context context, String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);

        setContentView(R.layout.dialog_gift);

        setData(title, message, okText, cancelText, okListener, cancelListener);
        setupViews();
    }

    /**
     * Resolves the four string resource ids; no cancel listener is set.
     */
    public static TwoButtonDialog show(Context context, int title, int msg, int ok, int cancel, View.OnClickListener okListener) {
        return show(context, context.getString(title), context.getString(msg), context.getString(ok), context.getString(cancel), okListener, null);
    }

    public static TwoButtonDialog show(Context context, String title, String msg, String ok, String cancel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        TwoButtonDialog dialog = new TwoButtonDialog(context, title, msg, ok, cancel, okListener, cancelListener);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);
        // The window stays non-focusable while it is shown, and focus is restored only after the
        // UI flags are copied; this order keeps the activity's system bar state from being reset
        // when the dialog appears.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling by outside touch or back calls cancelListener with a null view.
        if (cancelListener != null)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelListener.onClick(null);
                }
            });
        dialog.show();

        //view flag 동기
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return dialog;
    }

    private void setupViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        TextView tvMsg = findViewById(R.id.tvMsg);
        tvMsg.setText(message);

        Button btOk = findViewById(R.id.btOk);
        btOk.setText(okText);
        btOk.setOnClickListener(this);

        Button btCancel = findViewById(R.id.btCancel);
        // With no cancel text the cancel button is removed, and OK gets the stand-alone
        // background.
        if (StringUtils.isEmpty(cancelText)) {
            btCancel.setVisibility(View.GONE);
            btOk.setBackgroundResource(R.drawable.round_button_selector_save);
        } else {
            btCancel.setText(cancelText);
            btCancel.setOnClickListener(this);
        }
    }

    private void setData(String title, String message, String okText, String cancelText, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Only the two buttons route here; the listener runs first, then the dialog closes, and other
     * views return without closing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOk:
                if (okListener != null)
                    okListener.onClick(v);

                break;
            case R.id.btCancel:
                if (cancelListener != null)
                    cancelListener.onClick(v);

                break;
            default:
                return;
        }
        dismiss();
    }
}
