/*
 * A one-button notice dialog whose OK button dismisses it; the static factory builds it, centers
 * its window, lets an outside touch cancel it and shows it before returning it.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixlefen.v02.R;

public class CheckinAlertDialog extends BaseDialog implements View.OnClickListener {

    public CheckinAlertDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_checkin_alert);

        findViewById(R.id.btOk).setOnClickListener(this);
    }

    /**
     * Returns a dialog that is already showing.
     */
    public static CheckinAlertDialog create(Context context) {
        CheckinAlertDialog dialog = new CheckinAlertDialog(context);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btOk:
                dismiss();
                break;
        }
    }
}
