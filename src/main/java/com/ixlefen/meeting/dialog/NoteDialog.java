/*
 * Lets the user write a note to another user, shows the send cost and current balance, and sends
 * the note through the network layer. The draft is saved to the "note" preferences on detach and
 * reloaded when the dialog is built, so the text survives closing. On success, the reply's point
 * and cash replace the local values, and the message is stored through sessionManager. Error code
 * -4 opens a confirm dialog instead of a toast. dispatchTouchEvent hides the keyboard when a touch
 * moves or ends outside the focused text field.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;

public class NoteDialog extends BaseDialog implements View.OnClickListener {
    private MyApplication app;
    private EditText noteInput;
    /**
     * The recipient; its userId is the target, and it is saved locally after a successful send.
     */
    private UserInfo user;

    public NoteDialog(Context context, UserInfo user) {
        super(context);
        this.app = (MyApplication) context.getApplicationContext();
        setContentView(R.layout.dialog_note);

        this.user = user;

        setupViews();
    }

    private void setupViews() {
        TextView tvUserInfo = findViewById(R.id.tvUserInfo);
        // A null motto is shown as an empty string.
        tvUserInfo.setText(String.format("%s[%s] %s", user.nickname, user.getSexAndAge(this.context), user.motto == null ? "" : user.motto));

        TextView tvPoint = findViewById(R.id.tvPoint);
        // A noteSendPoint of 0 switches to a message without amounts; otherwise the cost and the
        // grouped balance are joined, e.g. 12345 is formatted as 12,345 in a comma-grouping
        // locale.
        if (app.myInfo.noteSendPoint != 0)
            tvPoint.setText(String.format(context.getString(R.string.dialog_note_01), app.myInfo.noteSendPoint) + String.format(context.getString(R.string.dialog_note_04), NumberFormat.getNumberInstance().format(app.myInfo.point)));
        else
            tvPoint.setText(R.string.dialog_note_02);

        noteInput = findViewById(R.id.etNote);

        // Restores the draft written by onDetachedFromWindow; if nothing is stored, the field
        // starts empty.
        SharedPreferences pref = getContext().getSharedPreferences("note", Context.MODE_PRIVATE);
        String preSaveMsg = pref.getString("message", "");
        noteInput.setText(preSaveMsg);

        findViewById(R.id.btSend).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    private void sendNote() {
        // Empty text is rejected before any request is made.
        if (StringUtils.isEmpty(noteInput.getText().toString())) {
            Toast.makeText(context, R.string.msg_input_chat_message, Toast.LENGTH_SHORT).show();
            return;
        }

        // The text is read here and again in onSuccess, so the stored message is whatever the
        // field holds when the reply arrives.
        app.net.sendNote(true, getContext(), app.myInfo.userId, user.userId, 0, noteInput.getText().toString(), new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse result) {
                Net.CheckinResponse pointResult = (Net.CheckinResponse) result;
                app.myInfo.point = pointResult.point;
                app.myInfo.cash = pointResult.cash;

                app.sessionManager.saveUser(user);

                app.sessionManager.insertMessage(user, 0, true, noteInput.getText().toString(), 0);

                Toast.makeText(getContext(), R.string.dialog_note_03, Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onError(int code, String message) {
                // Code -4 asks for confirmation and shows the cost as an absolute value; agreeing
                // closes this dialog and posts a SyncEvent to EventBus subscribers.
                if (code == -4) {
                    MessageDialog.show(context, context.getString(R.string.common_confirm_title), String.format(context.getString(R.string.video_06), Math.abs(app.myInfo.noteSendPoint)), context.getString(R.string.common_confirm_yes), context.getString(R.string.common_confirm_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            EventBus.getDefault().post(new Events.SyncEvent());
                        }
                    });
                } else
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();

        // Hide the keyboard when touching outside the focused text field
        if (v != null &&
                (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts the raw screen position into the parent's coordinates by removing the
            // view's screen offset and adding back its left and top. Example: left 20, screen x
            // 120, raw x 150 gives x 50, which counts as inside if right is at least 50.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];

            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                KeyboardUtils.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSend:
                sendNote();
                break;
            case R.id.btCancel:
                dismiss();
                break;
        }
    }

    /**
     * commit writes synchronously, so the field's current text, including a note already sent, is
     * stored before the window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        SharedPreferences preferences = getContext().getSharedPreferences("note", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("message", noteInput.getText().toString());
        editor.commit();
        super.onDetachedFromWindow();
    }
}
