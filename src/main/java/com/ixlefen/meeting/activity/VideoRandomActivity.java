/*
 * Runs a randomly matched video call on the same WebRTC base screen. It has the same peer
 * description, drifting labels and end-of-call settlement as the direct call, but uses the
 * random-room server requests. The static isActive flag is set in onCreate and cleared on destroy
 * and when the leave request returns. The screen registers with EventBus so that a ConnectEvent
 * ends the call through disconnect; leaving the app does the same unless VideoCallRecvActivity
 * reports itself active. Every user may send gifts here, and a received gift stops the call timer.
 */
package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.dialog.TwoButtonDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.xmpp.GiftListener;
import com.ixlefen.v02.R;
import com.peldanex.view.builder.AnimationController;
import com.view.animation.helper.AnimationListener;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRandomActivity extends org.bradarex.apprtc.VideoChatActivity {
    MyApplication app;

    private TextView nicknameView;
    private TextView uidView;

    private boolean disconnected;
    private UserInfo user;
    private VideoRoomInfo roomInfo;
    /**
     * Static, so it can be read without an instance; true from onCreate until destroy or the leave
     * reply.
     */
    public static boolean isActive = false;

    /**
     * Unlike the direct call, the gift limit and gift button are shown to every user. The timer
     * length comes from the startRandomVideoChat reply, and an error closes the screen.
     */
    private void initGiftView() {
        app.net.startRandomVideoChat(this, app.myInfo.userId, roomInfo.roomId, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                Toast.makeText(VideoRandomActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.RoomMatchResponse res = (Net.RoomMatchResponse) response;
                roomInfo.maxChatTime = res.room.maxChatTime;
                startVideoTimer(roomInfo.maxChatTime);
            }
        });

        llGift.setVisibility(View.VISIBLE);
        setGiftMaxCount(tvGiftInfo);

        ivGiftIcon.setVisibility(View.VISIBLE);
        ivGiftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TwoButtonDialog.show(VideoRandomActivity.this, R.string.gift_01, R.string.gift_02, R.string.gift_03, R.string.gift_04, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendGift();
                    }
                });
            }
        });
    }

    /**
     * Uses the same duration rules as the direct call (-1 and 0 when startTime is not positive,
     * capped at maxChatTime), sent as a leave request. On success the balances are replaced
     * without a toast and a ClearEvent is posted; either way the screen finishes and isActive
     * drops.
     */
    private void reportCallEnd() {
        int elapsedSeconds = -1;
        long endTime = 0;
        if (startTime > 0) {
            endTime = System.currentTimeMillis();
            elapsedSeconds = (int) ((endTime - startTime) / 1000);
        }
        if (roomInfo.maxChatTime > 0 && elapsedSeconds > roomInfo.maxChatTime) {
            elapsedSeconds = roomInfo.maxChatTime;
        }
        app.net.leaveRandomRoom(this, app.myInfo.userId, roomInfo.roomId, elapsedSeconds, startTime, endTime, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                finish();
                isActive = false;
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.CheckinResponse res = (Net.CheckinResponse) response;
                app.myInfo.point = res.point;
                app.myInfo.cash = res.cash;
                EventBus.getDefault().post(new Events.ClearEvent());
                finish();
                isActive = false;
            }
        });
    }

    /**
     * Unlike the direct call, no minutes are reserved: point 100 and chatPointPerMinute 10 give 10/3
     * = 3. A chatPointPerMinute of 0 throws.
     */
    private int calcMaxGiftCount() {
        int totalInviteCount = app.myInfo.point;
        int perMinuteCoin = (1) * Math.abs(app.myInfo.chatPointPerMinute);

        // Integer division drops partial minutes: 95 / 10 = 9, and 9 / 3 then gives 3 gifts.
        int remainInviteCount = totalInviteCount / perMinuteCoin;
        return (int) Math.floor(remainInviteCount / 3);
    }

    /**
     * There is no sex check here. The free-time window and a non-zero limit gate the
     * sendRandomGift request.
     */
    public void sendGift() {
        if (System.currentTimeMillis() - startTime < app.myInfo.freeTime * 1000) {
            Toast.makeText(this, String.format(getString(R.string.gift_06), app.myInfo.freeTime), Toast.LENGTH_SHORT).show();
            return;
        }

        int giftCount = calcMaxGiftCount();
        if (giftCount == 0) {
            Toast.makeText(this, R.string.gift_05, Toast.LENGTH_SHORT).show();
            return;
        }

        app.net.sendRandomGift(this, app.myInfo.userId, app.myInfo.userId, user.userId, roomInfo.roomId, 3, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                Toast.makeText(VideoRandomActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.SendGiftResponse res = (Net.SendGiftResponse) response;
                // Server balances are applied, then the limit label is redrawn and the new points
                // broadcast. Unlike the direct call, the timer is not rebuilt here.
                app.myInfo.point = res.point;
                app.myInfo.cash = res.cash;
                // Uses the same 3#giftCash payload as the direct call.
                app.xmppConnection.sendGiftMessage(user, String.valueOf(3) + "#" + String.valueOf(res.giftCash));

                Toast.makeText(VideoRandomActivity.this, R.string.gift_09, Toast.LENGTH_LONG).show();
                app.sessionManager.saveUser(user);
                String chatDesc = getString(R.string.gift_09);
                app.sessionManager.insertMessage(user, 0, true, chatDesc, 0);
                setGiftMaxCount(tvGiftInfo);
                showGiftSentAni();
                EventBus.getDefault().post(new Events.CountEvent(res.point));
            }
        });
    }

    void scrollAcrossLeft(View v) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // Same drift loop as the direct call screen: the y offset grows by 300 per pass, wraps to
        // 0 past the screen height, and stops once the activity is destroyed.
        int top = (int)v.getTag();
        AnimationController.animate(v).translateX(screenWidth, 0).translateY(top).setDuration(3000).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                if (isDestroyed()) return;
                v.setTag(top + 300);
                if (top + 300 > screenHeight) v.setTag(0);
                scrollAcrossRight(v, 0);
            }
        }).start();
    }

    void scrollAcrossRight(View v, int delay) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        int top = (int)v.getTag();
        AnimationController.animate(v).translateX(0, screenWidth).translateY(top).setDuration(3000).setStartDelay(delay).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                if (isDestroyed()) return;
                v.setTag(top + 300);
                if (top + 300 > screenHeight) v.setTag(0);
                scrollAcrossLeft(v);
            }
        }).start();
    }

    @Override
    protected void setGiftMaxCount(TextView tv) {
        // Shown for every user, with no sex check.
        tv.setText(String.format("MAX: %d개", calcMaxGiftCount()));
    }

    /**
     * Disconnects and reports the end of the call once.
     */
    @Override
    protected void disconnect() {
        // disconnect is reached from onUserLeaveHint and from onNewDirectVideoStarted, so the flag
        // keeps the leave request to one.
        super.disconnect();
        if (!disconnected) {
            disconnected = true;
            reportCallEnd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Raised before any setup, so the flag is already up while the superclass initialises.
        isActive = true;
        Intent intent = getIntent();
        roomInfo = (VideoRoomInfo) intent.getSerializableExtra("room_info");
        String sessionName = roomInfo.name;
        String attr = roomInfo.description;
        setRoomUrl(sessionName, attr);
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();

        disconnected = false;

        TextView descView = findViewById(R.id.tvDesc);
        // Picks the peer as in the direct call: the guest if the local user is host, else the
        // host.
        user = roomInfo.host.userId == app.myInfo.userId ? roomInfo.guest : roomInfo.host;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Spannable nicknameSpan = new SpannableString(" " + user.nickname);
        ForegroundColorSpan foregroundColorSpan = null;
        if (user.sex == 0) {
            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.male_color));
        } else {
            foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.female_color));
        }
        nicknameSpan.setSpan(foregroundColorSpan, 0, nicknameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable sexageSpan = new SpannableString(" " + user.getSexAndAge(this));
        sexageSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, sexageSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Spannable distanceSpan = new SpannableString(" " + app.myInfo.getDistanceText(user));
        distanceSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.White)), 0, distanceSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(nicknameSpan).append(sexageSpan).append(distanceSpan);
        descView.setText(spannableStringBuilder);
        nicknameView = findViewById(R.id.tvNickname);
        uidView = findViewById(R.id.tvUid);

        nicknameView.setText(app.myInfo.nickname);
        uidView.setText(String.valueOf(app.myInfo.userId));

        // Both labels start at offset 0, and the id label waits a random delay below 10000 so the
        // two drift apart.
        nicknameView.setTag(0);
        uidView.setTag(0);
        scrollAcrossRight(nicknameView, 0);
        scrollAcrossRight(uidView, (new Random()).nextInt(10000));

        findViewById(R.id.tvLawAttention).setVisibility("korean".equalsIgnoreCase(getString(R.string.server_lang)) ? View.VISIBLE:View.GONE);

        app.xmppConnection.setGiftListener(giftListener);
        // Registered here and unregistered in onDestroy, so ConnectEvent reaches
        // onNewDirectVideoStarted only while this screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag and detaches the EventBus and gift listeners before the superclass
        // teardown.
        isActive = false;
        EventBus.getDefault().unregister(this);
        app.xmppConnection.setGiftListener(null);
        super.onDestroy();
    }

    /**
     * Adds the count to cash, plays the received animation, records the gift as received and stops
     * the call timer. Unlike the direct call, it does not redraw a coin balance.
     */
    GiftListener giftListener = new GiftListener() {

        @Override
        public void onGift(UserInfo user, int giftId, int count) {
            app.myInfo.cash = app.myInfo.cash + count;
            showGiftReceivedAni();
            Toast.makeText(VideoRandomActivity.this, R.string.gift_08, Toast.LENGTH_LONG).show();
            app.sessionManager.saveUser(VideoRandomActivity.this.user);
            String chatDesc = VideoRandomActivity.this.getString(R.string.gift_09);
            app.sessionManager.insertMessage(VideoRandomActivity.this.user, 0, false, chatDesc, 0);
            stopVideoTimer();
        }
    };

    @Override
    public void onIceConnected() {
        super.onIceConnected();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initGiftView();
            }
        });
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the app, as with the Home button, ends the random call unless
        // VideoCallRecvActivity reports itself active.
        app = (MyApplication) getApplicationContext();
        if (!VideoCallRecvActivity.isActive) {
            disconnect();
        }
        super.onUserLeaveHint();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewDirectVideoStarted(Events.ConnectEvent event) {
        disconnect();
    }
}
