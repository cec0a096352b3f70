/*
 * Lets the user pick one of four point amounts to give as a gift for a moment, and shows the
 * choice in a styled confirmation sentence. giftPoints, giftIcons and pointButtons are parallel
 * arrays read with the same selectedIndex, so the button order built in setupViews must match both
 * static arrays. select refreshes the button styles, the icon and the hint. sendGift checks the
 * local balance and posts the gift. On success it lowers the balance and notifies onSentListener.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SpanUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.v02.R;

public class GiftDialog extends BaseDialog {
    /**
     * Indexed together with giftIcons and pointButtons: index 2 means 500 points, the
     * ic_popup_500p icon and the bt500p button.
     */
    static int[] giftPoints = {100, 300, 500, 1000};
    static int[] giftIcons = {R.drawable.ic_popup_100p, R.drawable.ic_popup_300p, R.drawable.ic_popup_500p, R.drawable.ic_popup_1000p};

    ImageView giftImage;
    TextView hintText;
    Button button100, button300, button500, button1000;
    Button[] pointButtons;

    /**
     * Starts at 1 (300 points), matching the select(1) call at the end of setupViews.
     */
    int selectedIndex = 1;
    int momentId;
    String targetName;
    /**
     * Called with a null view after a successful send; may be null.
     */
    View.OnClickListener onSentListener;

    public GiftDialog(Context context, int momentId, String name, View.OnClickListener onSent) {
        super(context);

        setContentView(R.layout.dialog_moment_gift);

        this.momentId = momentId;
        this.targetName = name;
        this.onSentListener = onSent;

        setupViews();
    }

    void setupViews() {
        // Tapping the dialog's outer frame closes it without sending.
        findViewById(R.id.flDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendGift starts the request and dismiss follows at once, so the reply is handled
                // after the dialog is closed, using the selectedIndex that was current at send
                // time.
                sendGift();
                dismiss();
            }
        });

        giftImage = findViewById(R.id.ivGiftPoint);
        hintText = findViewById(R.id.tvHint);

        button100 = findViewById(R.id.bt100p);
        button300 = findViewById(R.id.bt300p);
        button500 = findViewById(R.id.bt500p);
        button1000 = findViewById(R.id.bt1000p);

        pointButtons = new Button[]{button100, button300, button500, button1000};

        for (int i = 0; i < pointButtons.length; i++) {
            // Copies the loop index so each listener keeps its own value.
            final int index = i;
            pointButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }

        select(1);
    }


    /**
     * Selects the gift at index 0 to 3 and restyles every button; an index outside that range
     * throws when giftIcons is read.
     */
    void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < pointButtons.length; i++) {
            pointButtons[i].setTextColor(ContextCompat.getColor(getContext(), selectedIndex == i ? com.brabelor.R.color.colorPrimary : R.color.sub_text_color));
            pointButtons[i].setBackgroundResource(selectedIndex == i ? R.drawable.round_button_selector_green_border : R.drawable.round_button_selector_gray_border);
        }
        giftImage.setImageResource(giftIcons[selectedIndex]);


        // The server_lang string resource picks the sentence layout: the Korean form puts the name
        // first, and the other form puts the amount first. In both, the amount text is the
        // selected button's label, not the number from giftPoints.
        if (getContext().getString(R.string.server_lang).equals("korean")) {
            hintText.setText(new SpanUtils()
                    .append(String.format("%s", targetName))
                    .setForegroundColor(Color.BLACK)
                    .setBold()
                    .append("님에게 ").setForegroundColor(Color.BLACK)
                    .append(pointButtons[selectedIndex].getText().toString()).setForegroundColor(ContextCompat.getColor(getContext(), com.brabelor.R.color.colorPrimary)).setBold()
                    .append("를\n선물하시겠습니까?")
                    .setForegroundColor(Color.BLACK)
                    .create()
            );
        } else {
            hintText.setText(new SpanUtils()
                    .append("Are you sure to give ").setForegroundColor(Color.BLACK)
                    .append(pointButtons[selectedIndex].getText().toString()).setForegroundColor(ContextCompat.getColor(getContext(), com.brabelor.R.color.colorPrimary))
                    .append(String.format(" to", targetName)).setForegroundColor(Color.BLACK)
                    .append(String.format(" %s", targetName)).setForegroundColor(Color.BLACK).setBold()
                    .append(String.format(" as a gift?", targetName))
                    .setForegroundColor(Color.BLACK)
                    .create()
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    void sendGift() {
        MyApplication app = (MyApplication) getContext().getApplicationContext();

        // Local pre-check: with 250 points, choosing 300 shows the not-enough toast and sends
        // nothing; a balance equal to the amount is allowed.
        if (app.myInfo.point < giftPoints[selectedIndex]) {
            Toast.makeText(getContext(), R.string.moment_unenough_point_for_gift, Toast.LENGTH_SHORT).show();
            return;
        }

        app.net.sendMomentGift(getContext(), app.myInfo.userId, momentId, giftPoints[selectedIndex], new Net.NetCallback() {
            @Override
            public void onSuccess(Net.NetResponse result) {
                // Lowers the local balance by the gift amount instead of reading a balance from
                // the reply, e.g. 1000 minus 300 leaves 700.
                app.myInfo.point -= giftPoints[selectedIndex];
                Toast.makeText(getContext(), giftPoints[selectedIndex] + context.getString(R.string.moment_sent_gift_point), Toast.LENGTH_SHORT).show();
                if (onSentListener != null)
                    onSentListener.onClick(null);
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
