/*
 * Promotes a points reward for uploading a profile photo. The constructor binds the views and
 * fills three styled hint texts, choosing Korean or English wording from the server_lang resource
 * and inserting the user's reward points. The go-to-profile button dismisses and posts a reload
 * event on the default EventBus. The don't-show-today button toggles a flag and its check icon. If
 * that flag is set when the window detaches, a timestamp one day ahead is saved to preferences.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.v02.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class ProfileEventDialog extends BaseDialog {

    @BindView(R.id.tvHint1)
    TextView m_tvHint1;

    @BindView(R.id.tvHint2)
    TextView m_tvHint2;

    @BindView(R.id.tvHint3)
    TextView m_tvHint3;

    @BindView(R.id.btDontShowToday)
    Button m_btDontShowToday;

    /**
     * Toggled by onDontShowToday and read only at detach; it starts false, so nothing is saved
     * unless the user ticks it.
     */
    boolean dontShowToday = false;

    public ProfileEventDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_profile_event);
        // Binding must come before updateHints, which writes into the bound text views.
        ButterKnife.bind(this, findViewById(R.id.rlDialogContent));

        updateHints();
    }

    /**
     * Returns a dialog that is already showing, centered and cancelable by an outside touch.
     */
    public static ProfileEventDialog create(Context context) {
        ProfileEventDialog dialog = new ProfileEventDialog(context);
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
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    void updateHints() {
        MyApplication app = (MyApplication)getContext().getApplicationContext();

        // Only the exact value "korean" selects the Korean texts; any other value falls through to
        // the English ones.
        if (getContext().getString(R.string.server_lang).equals("korean")) {
            // Each append is styled by the setters after it: here every segment is white at 20dp
            // with the key phrases bold, and the point line sits on its own row at 30dp bold. %d
            // requires profileEventPoint to be an integer type, or format throws.
            m_tvHint1.setText(new SpanUtils().append("지금 ").setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(20))
                    .append("프로필 사진").setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(20)).setBold()
                    .append("을 ").setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(20))
                    .append("등록").setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(20)).setBold()
                    .append("하면").setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(20))
                    .appendLine().append(String.format("%d포인트 적립!", app.myInfo.profileEventPoint)).setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(30)).setBold()
                    .create());

            m_tvHint2.setText(new SpanUtils().append("LUCKY! 찬스").setFontSize(SizeUtils.dp2px(20)).setBold()
                    .append("를 놓치지 마세요").setFontSize(SizeUtils.dp2px(20))
                    .create());

            m_tvHint3.setText(new SpanUtils()
                            .appendLine("사진 업로드 후 잠시만 기다려주세요").setFontSize(SizeUtils.dp2px(12))
                            .append("사진은 ").setFontSize(SizeUtils.dp2px(12))
                            .append("승인 완료시에만 포인트가 적립").setFontSize(SizeUtils.dp2px(12)).setBold()
                            .append("됩니다.").setFontSize(SizeUtils.dp2px(12))
                            .create());

        } else {
            // The English first hint keeps its lead text at the default size and enlarges only the
            // point line, to 30dp.
            m_tvHint1.setText(new SpanUtils().append("If you ").setForegroundColor(Color.WHITE)
                    .append("sign up for a profile photo").setForegroundColor(Color.WHITE).setBold()
                    .append(" now").setForegroundColor(Color.WHITE)
                    .appendLine().append(String.format("%d POINT!", app.myInfo.profileEventPoint)).setForegroundColor(Color.WHITE).setFontSize(SizeUtils.dp2px(30)).setBold()
                    .create());

            m_tvHint2.setText(new SpanUtils().append("Don't miss your ").setFontSize(SizeUtils.dp2px(20))
                    .append("LUCK!").setFontSize(SizeUtils.dp2px(20)).setBold()
                    .create());

            m_tvHint3.setText(new SpanUtils()
                    .appendLine("Please wait a moment after signing up for your photos.").setFontSize(SizeUtils.dp2px(12))
                    .append("After completing the approval, it will be accumulated.").setFontSize(SizeUtils.dp2px(12))
                    .create());
        }
    }

    @OnClick(R.id.btGotoProfile)
    void onGotoProfile() {
        // The dialog closes, and ReloadEvent goes to whatever subscribers are registered on the
        // default EventBus.
        dismiss();
        EventBus.getDefault().post(new Events.ReloadEvent());
    }

    @OnClick(R.id.btDontShowToday)
    void onDontShowToday() {
        dontShowToday = !dontShowToday;
        // Only the right-hand drawable is swapped to show the new state; 0 leaves the other three
        // sides empty.
        m_btDontShowToday.setCompoundDrawablesWithIntrinsicBounds(0, 0, dontShowToday ? R.drawable.ic_check_rect_on : R.drawable.ic_check_rect_off, 0);
    }

    @OnClick(R.id.btClose)
    void onClose() {
        dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // The timestamp is saved only if the option was still on when the window went away.
        if (dontShowToday) {
            SharedPreferences sp = getContext().getSharedPreferences("profile_event_dialog", Context.MODE_PRIVATE);
            // 86,400,000 ms (24 × 60 × 60 × 1000) past the current time, stored under day_after in
            // this dialog's own preferences file.
            long nextDay = Calendar.getInstance().getTimeInMillis() + 24 * 60 * 60 * 1000L;

            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("day_after", nextDay);
            editor.commit();
        }

        super.onDetachedFromWindow();
    }
}
