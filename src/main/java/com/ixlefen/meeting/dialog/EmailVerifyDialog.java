/*
 * Asks for the code sent to a given email address and checks it with the server. Send first makes
 * sure a code was typed, then calls verifyEmailCode with the current user's id. On success it
 * shows a message, passes the email to the listener and dismisses; on error it shows the server's
 * text and stays open for another try. A touch outside the focused text field hides the soft
 * keyboard.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

public class EmailVerifyDialog extends BaseDialog implements View.OnClickListener {

    private MyApplication app;
    private VerifiedListener listener;
    private String email;
    private EditText codeEdit;

    /**
     * Called only after the server accepts the code, with the email that was verified.
     */
    public interface VerifiedListener {
        void onVerified(String email);
    }

    public EmailVerifyDialog(Context context, String email, VerifiedListener listener) {
        super(context);

        app = (MyApplication)context.getApplicationContext();
        setContentView(R.layout.dialog_email_verify);

        this.listener = listener;
        this.email = email;

        bindViews();
    }

    private void bindViews() {

        TextView emailView = findViewById(R.id.tvEmail);
        emailView.setText(email);

        codeEdit = findViewById(R.id.etNote);

        findViewById(R.id.btSend).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    private void submit() {
        // An empty code is rejected here with a hint and no network call.
        if (StringUtils.isEmpty(codeEdit.getText().toString())) {
            Toast.makeText(context, R.string.msg_input_email_code, Toast.LENGTH_SHORT).show();
            return;
        }

        app.net.verifyEmailCode(getContext(), app.myInfo.userId, email, codeEdit.getText().toString(), new Net.NetCallback() {
            @Override
            public void onError(int errCode, String errText) {
                Toast.makeText(getContext(), errText, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Net.NetResponse response) {
                Toast.makeText(getContext(), R.string.msg_email_verify_completed, Toast.LENGTH_SHORT).show();

                // The listener is optional; when it is null the notification is skipped.
                if (listener != null) listener.onVerified(email);

                dismiss();
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btCancel:
                dismiss();
                break;
            case R.id.btSend:
                submit();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        View v = getCurrentFocus();
        // Only finger-up and move events on a focused EditText are checked; web view editors,
        // whose class names start with the webkit package, are left alone.
        if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
                && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);

            // Converts the raw screen point into the field parent's coordinates: with the field at
            // screen x 100 and left 20, a touch at raw x 90 gives x = 10, which is left of 20 and
            // so outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                KeyboardUtils.hideKeyboard(this);
        }

        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }
}
