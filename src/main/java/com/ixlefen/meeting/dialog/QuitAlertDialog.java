/*
 * Confirms quitting and offers two choices: keep video notifications or not, and sound or
 * vibration mode. The mode checkbox is enabled only while the notify checkbox is checked, and its
 * state switches the mode label's text. OK hands both checkbox states to QuitConfirmListener and
 * closes; cancel only closes.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixlefen.v02.R;

public class QuitAlertDialog extends BaseDialog implements View.OnClickListener {
    private QuitConfirmListener listener;

    public QuitAlertDialog(Context context, QuitConfirmListener quitConfirmListener) {
        super(context);
        setContentView(R.layout.dialog_quit_alert);

        this.listener = quitConfirmListener;

        setupViews();
    }

    public static QuitAlertDialog show(Context context, QuitConfirmListener listener) {
        QuitAlertDialog dialog = new QuitAlertDialog(context, listener);

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    private void setupViews() {
        findViewById(R.id.btCancel).setOnClickListener(this);
        findViewById(R.id.btOk).setOnClickListener(this);

        CheckBox cbVideoNotify = findViewById(R.id.cbVideoNotify);
        // Unchecking notifications greys the mode label and disables the mode checkbox, but leaves
        // its checked state as it is, so onConfirm can report soundMode true with videoNotify
        // false.
        cbVideoNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextView tvMode = findViewById(R.id.tvMode);
                tvMode.setTextColor(ContextCompat.getColor(getContext(), buttonView.isChecked() ? R.color.Black : R.color.Gray));
                CheckBox cbMode = findViewById(R.id.cbMode);
                cbMode.setEnabled(buttonView.isChecked());
            }
        });

        CheckBox cbMode = findViewById(R.id.cbMode);
        cbMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextView tvMode = findViewById(R.id.tvMode);
                // Checked shows the sound label, unchecked the vibration label.
                tvMode.setText(buttonView.isChecked() ? R.string.main_quit_mode_sound : R.string.main_quit_mode_vibration);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views other than the two buttons return without closing.
        switch (v.getId()) {
            case R.id.btOk:
                if (listener != null) {
                    CheckBox cbVideoNotify = findViewById(R.id.cbVideoNotify);
                    CheckBox cbMode = findViewById(R.id.cbMode);

                    listener.onConfirm(cbVideoNotify.isChecked(), cbMode.isChecked());
                }

                break;
            case R.id.btCancel:
                break;
            default:
                return;
        }

        dismiss();
    }

    /**
     * Gets the notify checkbox state and the mode checkbox state, in that order.
     */
    public interface QuitConfirmListener {
        void onConfirm(boolean videoNotify, boolean soundMode);
    }
}
