/*
 * Fragment-based dialog with an OK and a cancel button that back and outside touches cannot
 * dismiss. OK only closes it; cancel calls the listener given to newInstance and then closes.
 */
package com.ixlefen.meeting.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixlefen.v02.R;

public class PrivacyPolicyDialog extends DialogFragment {
    private View.OnClickListener listener;

    /**
     * The listener may be null; the cancel handler checks it before calling.
     */
    public static PrivacyPolicyDialog newInstance(View.OnClickListener listener) {
        PrivacyPolicyDialog pp = new PrivacyPolicyDialog();
        pp.listener = listener;

        return pp;
    }

    private void bindButtons(View view) {
        View ok = view.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so it is done here, before
        // the view is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the two buttons can close the dialog.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_privacy_policy_alert_box, container, false);
        bindButtons(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null)
            return;

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.horizontalMargin = 10;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A transparent window background lets the layout's own shape and margins show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
