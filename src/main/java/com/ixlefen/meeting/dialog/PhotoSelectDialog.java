/*
 * Offers a camera or gallery choice and reports the tapped button to the caller's click listener.
 * ButterKnife binds the buttons and handlers against the dialog's content container. Both choice
 * handlers pass the tapped button view, so the caller tells them apart by which view it gets, and
 * then dismiss. Tapping the container itself also dismisses, without telling the caller.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.v02.R;

public class PhotoSelectDialog extends BaseDialog {

    @BindView(R.id.llButtons)
    LinearLayout m_llButtons;
    @BindView(R.id.btCamera)
    ImageButton m_btCamera;
    @BindView(R.id.btGallary)
    ImageButton m_btGallary;

    View.OnClickListener listener;

    public PhotoSelectDialog(Context context, boolean atCenter, View.OnClickListener listener) {
        super(context);

        setContentView(R.layout.dialog_photo_select);

        // Binding starts at the content container, so every bound id must live inside it.
        ButterKnife.bind(this, findViewById(R.id.flDialogContent));

        // This cast assumes the button row's parent is a FrameLayout. With atCenter false the row
        // keeps the gravity set in its layout.
        if (atCenter) {
            ((FrameLayout.LayoutParams)m_llButtons.getLayoutParams()).gravity = Gravity.CENTER;
        }

        this.listener = listener;
    }

    public static PhotoSelectDialog create(Context context, boolean atCenter, View.OnClickListener listener) {

        PhotoSelectDialog dialog = new PhotoSelectDialog(context, atCenter, listener);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        return dialog;
    }

    @Override
    protected void onStart() {

        super.onStart();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @OnClick(R.id.btCamera)
    void onCamera() {
        // The listener is optional; the dialog still closes when it is null.
        if (listener != null) listener.onClick(m_btCamera);
        dismiss();
    }

    @OnClick(R.id.btGallary)
    void onGallary() {
        if (listener != null) listener.onClick(m_btGallary);
        dismiss();
    }

    @OnClick(R.id.flDialogContent)
    void onViewClick() {
        dismiss();
    }
}
