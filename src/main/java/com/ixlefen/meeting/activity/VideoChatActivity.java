/*
 * Runs a one-to-one video call on top of the inherited WebRTC call screen. It adds a description
 * of the peer, drifting labels showing the local user's nickname and id, gift sending and
 * receiving, abuse reporting and end-of-call settlement. onCreate reads the room from the intent
 * and sets the room URL before calling the superclass setup. Once ICE connects, initGiftView asks
 * the server to start the call and starts the timer from its answer. Sending a gift updates the
 * shared balances on the application object, messages the peer over XMPP and rebuilds the timer
 * from the new points. disconnect reports the end of the call once, and the server's reply
 * refreshes balances before the screen closes.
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
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.TwoButtonDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.FileUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.meeting.xmpp.GiftListener;
import com.ixlefen.v02.R;
import com.peldanex.view.builder.AnimationController;
import com.view.animation.helper.AnimationListener;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoChatActivity extends org.bradarex.apprtc.VideoChatActivity {
    /**
     * Application object that holds the shared user record (myInfo), the network client, the XMPP
     * connection and the session store; assigned in onCreate after the superclass setup.
     */
    MyApplication app;

    private TextView nicknameView;
    private TextView uidView;

    /**
     * Set on the first disconnect so that later disconnect calls do not send a second end-of-call
     * report.
     */
    private boolean disconnected;
    /**
     * The other participant: whichever of host and guest is not the local user.
     */
    private UserInfo user;
    /**
     * Room read from the intent; its maxChatTime is overwritten by the start-call reply and again
     * after each gift sent.
     */
    private VideoRoomInfo roomInfo;

    /**
     * Shows the gift panel. A local user with sex 0 sees the gift limit and a gift button, and
     * confirming its dialog sends a gift; any other user sees only the coin balance.
     */
    private void initGiftView() {
        // Runs after ICE connects. The server answers with the room's maxChatTime, which becomes the
        // timer length. A failure closes the screen.
        app.net.startVideoChat(this, app.myInfo.userId, roomInfo.roomId, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                Toast.makeText(VideoChatActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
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
        if (app.myInfo.sex == 0) {
            setGiftMaxCount(tvGiftInfo);

            ivGiftIcon.setVisibility(View.VISIBLE);
            ivGiftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwoButtonDialog.show(VideoChatActivity.this, R.string.gift_01, R.string.gift_02, R.string.gift_03, R.string.gift_04, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendGift();
                        }
                    });
                }
            });
        } else {
            showCoinBalance(tvGiftInfo);
        }
    }

    /**
     * Sends the call duration to the server and closes the screen whatever the outcome. When
     * startTime is not positive, elapsed is sent as -1 and endTime as 0; an error finishes without
     * touching the balances.
     */
    private void reportCallEnd() {
        int elapsedSeconds = -1;
        long endTime = 0;
        if (startTime > 0) {
            endTime = System.currentTimeMillis();
            elapsedSeconds = (int) ((endTime - startTime) / 1000);
        }
        // Elapsed time is capped at maxChatTime when maxChatTime is positive, e.g. 130 s elapsed
        // with maxChatTime 120 reports 120.
        if (roomInfo.maxChatTime > 0 && elapsedSeconds > roomInfo.maxChatTime) {
            elapsedSeconds = roomInfo.maxChatTime;
        }
        app.net.endVideoChat(this, app.myInfo.userId, roomInfo.roomId, elapsedSeconds, startTime, endTime, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                finish();
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.CheckinResponse res = (Net.CheckinResponse) response;
                // The difference is taken before myInfo.cash is overwritten below. For example,
                // cash going from 500 to 620 shows 120 in the toast.
                if (app.myInfo.cash != res.cash) {
                    Toast.makeText(VideoChatActivity.this, String.format(getString(R.string.video_12), res.cash - app.myInfo.cash), Toast.LENGTH_LONG).show();
                }
                app.myInfo.point = res.point;
                app.myInfo.cash = res.cash;
                // Broadcasts the new point balance to CountEvent subscribers before the screen
                // closes.
                EventBus.getDefault().post(new Events.CountEvent(res.point));
                finish();
            }
        });
    }

    /**
     * Gift limit after paying for the current minute and one more. With point 100, chatPointPerMinute
     * 10 and 90 s elapsed, usedMinute is ceil(1.5)+1 = 3, remain is (100-30)/10 = 7 and the limit
     * is 7/3 = 2. A chatPointPerMinute of 0 throws on division. The /3 is integer division, so the floor
     * adds nothing.
     */
    private int calcMaxGiftCount() {
        int totalInviteCount = app.myInfo.point;
        int perMinuteCoin = (1) * Math.abs(app.myInfo.chatPointPerMinute);

        // Elapsed milliseconds are integer-divided to whole seconds before being turned into
        // minutes. So 59.9 s counts as 59 s, ceil gives 1, and the +1 makes usedMinute 2.
        int usedMinute = (int) Math.ceil(((System.currentTimeMillis() - startTime) / 1000 / (float) 60)) + 1;
        int remainInviteCount = (totalInviteCount - (usedMinute * perMinuteCoin)) / perMinuteCoin;
        return (int) Math.floor(remainInviteCount / 3);
    }

    /**
     * Sends one gift to the peer after three gates: users with sex 1 are refused, then the
     * free-time window and the computed gift limit must both pass before the server is called.
     */
    public void sendGift() {
        if (app.myInfo.sex == 1) {
            Toast.makeText(this, R.string.gift_07, Toast.LENGTH_SHORT).show();
            return;
        }

        // Gifts are blocked for the first freeTime seconds after startTime.
        if (System.currentTimeMillis() - startTime < app.myInfo.freeTime * 1000) {
            Toast.makeText(this, String.format(getString(R.string.gift_06), app.myInfo.freeTime), Toast.LENGTH_SHORT).show();
            return;
        }

        // For example, point 50, chatPointPerMinute 10 and 90 s elapsed give (50-30)/10 = 2, then
        // 2/3 = 0, so the toast is shown and nothing is sent.
        int giftCount = calcMaxGiftCount();
        if (giftCount <= 0) {
            Toast.makeText(this, R.string.gift_05, Toast.LENGTH_SHORT).show();
            return;
        }

        app.net.sendGift(this, app.myInfo.userId, app.myInfo.userId, user.userId, roomInfo.roomId, 3, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                Toast.makeText(VideoChatActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.SendGiftResponse res = (Net.SendGiftResponse) response;
                // Server balances replace the local ones first, because the limit label and the
                // timer below are recomputed from them.
                app.myInfo.point = res.point;
                app.myInfo.cash = res.cash;
                // The gift message payload is "3#<giftCash>": the receiver adds the cash the gift gave it.
                app.xmppConnection.sendGiftMessage(user, String.valueOf(3) + "#" + String.valueOf(res.giftCash));

                Toast.makeText(VideoChatActivity.this, R.string.gift_09, Toast.LENGTH_LONG).show();
                // The peer is saved and the gift is added to its chat history with true as the
                // third argument, where onGift passes false.
                app.sessionManager.saveUser(user);
                String chatDesc = getString(R.string.gift_09);
                app.sessionManager.insertMessage(user, 0, true, chatDesc, 0);
                setGiftMaxCount(tvGiftInfo);
                // The timer is rebuilt from the new balance: floor(point / |chatPointPerMinute|)
                // minutes, in seconds, e.g. 95/10 gives 9 minutes, 540 s. The old timer is stopped
                // first so that two do not run.
                int videoCapacity = (int) Math.floor((float) app.myInfo.point / Math.abs(app.myInfo.chatPointPerMinute)) * 60;
                roomInfo.maxChatTime = videoCapacity;
                stopVideoTimer();
                startVideoTimer(videoCapacity);
                showGiftSentAni();
            }
        });
    }

    /**
     * Slides the view from right to left over 3 s at the y offset stored in its tag. On stop it
     * moves down 300 px, or back to 0 past the screen height, then reverses, until the screen is
     * destroyed. The tag must hold an Integer before the first call.
     */
    void scrollAcrossLeft(View v) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        int top = (int)v.getTag();
        AnimationController.animate(v).translateX(screenWidth, 0).translateY(top).setDuration(3000).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                if (isDestroyed()) return;
                // The offset advances 300 per pass and resets once it exceeds the screen height.
                // On a 2000 px screen it steps 0, 300, …, 1800, then 2100 is past 2000, so it
                // returns to 0.
                v.setTag(top + 300);
                if (top + 300 > screenHeight) v.setTag(0);
                scrollAcrossRight(v, 0);
            }
        }).start();
    }

    /**
     * Mirror of scrollAcrossLeft: it slides left to right after the given start delay and then
     * hands off to the leftward pass, so the two calls loop.
     */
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
        // Only users with sex 0 get a limit; for anyone else the label is left unchanged.
        if (app.myInfo.sex != 0) return;
        tv.setText(String.format("MAX: %d개", calcMaxGiftCount()));
    }

    protected void showCoinBalance(TextView tv) {
        // Counterpart of setGiftMaxCount for sex 1. It formats cash with the default locale's
        // grouping plus a C suffix, e.g. 12345 becomes 12,345C in an English locale.
        if (app.myInfo.sex != 1) return;
        tv.setText(NumberFormat.getNumberInstance().format(app.myInfo.cash) + "C");
    }

    /**
     * Disconnects and reports the end of the call once.
     */
    @Override
    protected void disconnect() {
        super.disconnect();
        if (!disconnected) {
            disconnected = true;
            reportCallEnd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The room URL is built from the room's name and description and must be set here, before
        // super.onCreate runs.
        Intent intent = getIntent();
        roomInfo = (VideoRoomInfo) intent.getSerializableExtra("room_info");
        String sessionName = roomInfo.name;
        String attr = roomInfo.description;
        setRoomUrl(sessionName, attr);
        super.onCreate(savedInstanceState);
        app = (MyApplication) getApplicationContext();

        // Marks the shared XMPP connection as in a call while this screen lives; onDestroy clears
        // it.
        app.xmppConnection.inCall = true;

        disconnected = false;

        TextView descView = findViewById(R.id.tvDesc);
        // Comparing the host id with the local id picks the peer: if the local user hosts, the
        // guest is shown, otherwise the host.
        user = roomInfo.host.userId == app.myInfo.userId ? roomInfo.guest : roomInfo.host;

        // Builds the description line: the nickname in a color chosen by the peer's sex (0 uses
        // the male color, anything else the female color), then sex/age and distance in white.
        // Each part is prefixed with a space.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Spannable nicknameSpan = new SpannableString(" " + user.nickname);
        ForegroundColorSpan foregroundColorSpan = null;
        if(user.sex == 0) {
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

        // Both labels start at y offset 0. The id label waits a random delay below 10000 before
        // starting, so the two drift out of step.
        nicknameView.setTag(0);
        uidView.setTag(0);
        scrollAcrossRight(nicknameView, 0);
        scrollAcrossRight(uidView, (new Random()).nextInt(10000));

        // The notice view is visible only when the server_lang string equals korean, ignoring
        // case.
        findViewById(R.id.tvLawAttention).setVisibility("korean".equalsIgnoreCase(getString(R.string.server_lang)) ? View.VISIBLE:View.GONE);

        // Routes incoming XMPP gifts to giftListener until onDestroy clears it.
        app.xmppConnection.setGiftListener(giftListener);
    }

    @Override
    protected void onDestroy() {
        // Undoes the in-call flag and the gift listener set in onCreate, before the superclass
        // teardown.
        app.xmppConnection.inCall = false;
        app.xmppConnection.setGiftListener(null);

        super.onDestroy();
    }

    /**
     * After the superclass handling, a screenshot is saved to a fresh image path. If taking it
     * fails, nothing more happens; otherwise the dialog either uploads it for a report or deletes
     * the file.
     */
    @Override
    public void reportUser() {
        super.reportUser();
        final String reportImagePath = AppUtils.createImageFilePath(this);
        if (!takeScreenShot(reportImagePath)) return;

        MessageDialog.show(this, getString(R.string.user_report_title),
                String.format(getString(R.string.user_report_msg),
                        user.nickname), getString(R.string.user_report_yes), getString(R.string.user_report_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadReportScreenshot(reportImagePath);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.deleteFile(reportImagePath);
                    }
                });
    }

    /**
     * Uploads the screenshot (an empty path gives an empty file array) and submits the report with
     * the returned URLs. On an upload error the report is still submitted with no images and the
     * screen stays open; on success the screen finishes right after submitting.
     */
    public void uploadReportScreenshot(final String imagePath) {

        final ArrayList<String> screenshots = new ArrayList<>();
        final ArrayList<String> reportFilePaths = new ArrayList<>();
        if (!StringUtils.isEmpty(imagePath)) {
            reportFilePaths.add(imagePath);
        }

        app.net.uploadFiles(this, 4, reportFilePaths.toArray(new String[reportFilePaths.size()]), new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                submitReport(screenshots);
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Net.UploadResponse res = (Net.UploadResponse) response;
                screenshots.addAll(res.fileUrls);

                submitReport(screenshots);
                finish();
            }
        });
    }

    /**
     * Joins the screenshot URLs with #, e.g. [a, b] gives a#b. A null or empty list yields an
     * empty string.
     */
    public void submitReport(List<String> screenshots) {

        String images = "";
        if (screenshots != null) {
            for (int i = 0; i < screenshots.size(); i++) {
                if (images.isEmpty()) {
                    images = screenshots.get(i);
                } else {
                    images += "#" + screenshots.get(i);
                }
            }
        }

        app.net.reportUser(this, false, app.myInfo.userId, user.userId, "video chat report", images, new Net.NetCallback() {
            @Override
            public void onError(final int statusCode, final String statusMessage) {
                Toast.makeText(VideoChatActivity.this, statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(final Net.NetResponse response) {
                Toast.makeText(VideoChatActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    GiftListener giftListener = new GiftListener() {

        @Override
        public void onGift(UserInfo user, int giftId, int count) {
            // The incoming count is added straight to the coin balance. The sender argument is
            // ignored in favour of the current peer.
            app.myInfo.cash = app.myInfo.cash + count;
            // Refreshes the coin label, plays the received animation and records the gift in the
            // peer's history as received (false as the third argument).
            showCoinBalance(tvGiftInfo);
            showGiftReceivedAni();
            Toast.makeText(VideoChatActivity.this, R.string.gift_08, Toast.LENGTH_LONG).show();
            app.sessionManager.saveUser(VideoChatActivity.this.user);
            String chatDesc = VideoChatActivity.this.getString(R.string.gift_09);
            app.sessionManager.insertMessage(VideoChatActivity.this.user, 0, false, chatDesc, 0);
        }
    };

    /**
     * initGiftView touches views, so it is posted to the UI thread with runOnUiThread.
     */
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
}
