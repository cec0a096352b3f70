/*
 * Lets the user pick a preferred partner category on a three-page picker, asks the server for a
 * random video room, and then waits for the partner over XMPP. The server reply decides the role.
 * As host, the activity runs a one-second ticking timer and waits for an incoming request. As
 * guest, it sends the request to the host itself. Incoming XMPP callbacks are matched against
 * roomInfo's room ID: a matching accept or request opens VideoRandomActivity with the room, while
 * a reject, a timeout or a back press leaves the room and closes the screen.
 */
package com.ixlefen.meeting.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.xmpp.RandomVideoListener;
import com.ixlefen.v02.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class VideoRandomSearchActivity extends SecureActivity implements RandomVideoListener, EasyPermissions.PermissionCallbacks {

    // Request code that ties the permission dialog result back to checkPermissions through its
    // AfterPermissionGranted annotation.
    private static final int CAMERA_AUDIO_PERMISSION_REQUEST = 1;
    // All three must be granted before requestMatch runs from the search button.
    private static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO
    };

    MyApplication app;
    private LinearLayout configLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private LinearLayout matchingLayout;
    private TextView timeText;
    // Start page of the picker, taken from the "fav_sex" extra, or -1 when absent; with -1 the
    // picker stays on page 0 and waits for the user to start the search.
    private int favSex;
    // Seconds shown in timeText; reset to 0 when the server makes this user host.
    private int elapsedSeconds = 0;
    // Picker pages in order: index 0 all, 1 male, 2 female; the array length sets the page count.
    final int[] sexIcons = {
            R.drawable.random_fave_sex_all,
            R.drawable.random_fave_sex_male,
            R.drawable.random_fave_sex_female
    };
    // Subtracted from the page index before it goes to the server, so pages 0, 1 and 2 are sent as
    // -1, 0 and 1.
    private final int favSexOffset = 1;
    // Null until searchRandomRoom succeeds; cancelMatch and the XMPP callbacks treat null as no
    // active match.
    VideoRoomInfo roomInfo;
    private TextView descText;

    // Counts the waiting seconds and gives up five seconds after the allowed wait time
    @SuppressLint("HandlerLeak")
    Handler timerHandler = new Handler() {
        // Each tick first checks the cutoff, then shows and increments the counter and schedules
        // the next tick one second later. With rejectTime 30 the screen shows 00 through 35 and
        // gives up on the tick where elapsedSeconds is 36; a rejectTime of 0 or less never gives
        // up.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (app.myInfo.rejectTime > 0 && elapsedSeconds > app.myInfo.rejectTime + 5) {
                Toast.makeText(VideoRandomSearchActivity.this, R.string.random_video_06, Toast.LENGTH_LONG).show();
                cancelMatch();
                finish();
                return;
            }
            timeText.setText(String.format("%02d", elapsedSeconds));
            elapsedSeconds++;
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    private void initApplication() {
        app = (MyApplication) getApplicationContext();
        // Registers this activity for the random video callbacks; onDestroy clears the
        // registration.
        app.xmppConnection.setRandomVideoListener(this);
    }
    private void initViews() {
        configLayout = findViewById(R.id.llConfig);
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(getApplicationContext());
        viewPager.setAdapter(pagerAdapter);
        // A negative favSex keeps the adapter's default first page.
        if (favSex >= 0) {
            viewPager.setCurrentItem(favSex, false);
        }
        matchingLayout = findViewById(R.id.llMatching);
        matchingLayout.setVisibility(View.GONE);

        timeText = findViewById(R.id.tvTime);
        timeText.setText(String.format("%02d", elapsedSeconds));
        descText = findViewById(R.id.tvDesc);
        // Shows the same limit the timer enforces, rejectTime plus five seconds.
        descText.setText(String.format(getString(R.string.random_video_02), app.myInfo.rejectTime + 5));
    }

    // EasyPermissions calls this method again once every requested permission is granted, so a
    // grant made in the dialog still starts the match.
    @AfterPermissionGranted(CAMERA_AUDIO_PERMISSION_REQUEST)
    private void checkPermissions() {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            requestMatch();
        } else {
            EasyPermissions.requestPermissions(this,
                    null,
                    CAMERA_AUDIO_PERMISSION_REQUEST,
                    permissions);
        }
    }

    private void requestMatch() {
        // The callbacks run after the request completes; on success the returned room decides
        // whether this user waits as host or calls the host as guest.
        app.net.searchRandomRoom(this, app.myInfo.userId, viewPager.getCurrentItem() - favSexOffset, new Net.NetCallback() {
            @Override
            public void onError(int code, String message) {
                // Code -4 asks for confirmation with a dialog quoting the absolute per-minute chat
                // points; any other error only shows the server message and leaves the picker on
                // screen.
                if (code == -4) {
                    MessageDialog.show(
                            VideoRandomSearchActivity.this,
                            getString(R.string.common_confirm_title),
                            String.format(getString(R.string.video_06), Math.abs(app.myInfo.chatPointPerMinute)),
                            getString(R.string.common_confirm_yes),
                            getString(R.string.common_confirm_no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    // Yes closes the screen and posts a SyncEvent on the default
                                    // EventBus; No only closes it.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new Events.SyncEvent());
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                } else {
                    Toast.makeText(VideoRandomSearchActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Net.NetResponse result) {
                Net.RoomMatchResponse roomResult = ((Net.RoomMatchResponse) result);
                roomInfo = roomResult.room;
                // As host, the server copy of this user is replaced with the local profile, the
                // timer starts from zero, and the screen waits for onRandomVideoRequest.
                if (roomResult.room.host.userId == app.myInfo.userId) {
                    roomInfo.host = app.myInfo;
                    elapsedSeconds = 0;
                    timerHandler.sendEmptyMessage(0);
                } else if (roomResult.room.guest.userId == app.myInfo.userId) {
                    roomInfo.guest = app.myInfo;
                    app.xmppConnection.requestRandomVideo(roomInfo.host, String.valueOf(roomInfo.roomId));
                    descText.setText(String.format(getString(R.string.random_video_07), roomInfo.host.nickname));
                }
                // Switches from the picker to the waiting view in every success case, even when
                // neither user id matches.
                configLayout.setVisibility(View.GONE);
                matchingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void cancelMatch() {
        // There is nothing to leave before the server has returned a room.
        if (roomInfo == null) {
            return;
        }
        // The result is ignored in both callbacks; callers close the screen without waiting for
        // it.
        app.net.leaveRandomRoom(this, app.myInfo.userId, roomInfo.roomId, 0, 0L, 0L, new Net.NetCallback() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess(Net.NetResponse result) {

            }
        });
    }

    @Override
    public void onRandomVideoRequest(UserInfo userInfo, String roomID) {
        // Room IDs are compared as text, ignoring case, against the current roomId; a request for
        // any other room, or one that arrives before a room exists, is rejected.
        if (roomInfo == null || roomID.compareToIgnoreCase(String.valueOf(roomInfo.roomId)) != 0) {
            app.xmppConnection.rejectRandomVideo(userInfo, roomID);
            return;
        }
        roomInfo.guest = userInfo;
        // Stopping the timer first keeps a pending tick from cancelling the match after it has
        // been accepted.
        timerHandler.removeMessages(0);
        app.xmppConnection.acceptRandomVideo(userInfo, roomID);

        app.sessionManager.saveUser(userInfo);
        // Stores the partner and a first chat message before handing roomInfo to
        // VideoRandomActivity under "room_info"; finish then removes the search screen from the
        // back stack.
        app.sessionManager.insertMessage(userInfo, 0, true, getString(R.string.random_video_01), 0);

        Intent intent = new Intent(this, VideoRandomActivity.class);
        intent.putExtra("room_info", roomInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRandomVideoAccept(UserInfo userInfo, String roomID) {
        // Guest-side version of the same check: an accept for another room is answered with a
        // reject.
        if (roomInfo == null || roomID.compareToIgnoreCase(String.valueOf(roomInfo.roomId)) != 0){
            app.xmppConnection.rejectRandomVideo(userInfo, roomID);
            return;
        }
        // The guest learns the host's full info here; nothing is sent back, because the host has
        // already accepted.
        roomInfo.host = userInfo;
        timerHandler.removeMessages(0);

        app.sessionManager.saveUser(userInfo);
        app.sessionManager.insertMessage(userInfo, 0, true, getString(R.string.random_video_01), 0);

        Intent intent = new Intent(this, VideoRandomActivity.class);
        intent.putExtra("room_info", roomInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRandomVideoReject(UserInfo userInfo, String roomID) {
        // Rejects for other rooms, or rejects arriving before a room exists, are ignored, so the
        // search keeps running.
        if (roomInfo == null) {
            return;
        }
        if (roomID.compareToIgnoreCase(String.valueOf(roomInfo.roomId)) != 0) {
            return;
        }
        cancelMatch();

        Toast.makeText(VideoRandomSearchActivity.this, R.string.random_video_06, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelMatch();
        findViewById(R.id.llBody).setVisibility(View.INVISIBLE);
        finish();
    }

    public void onCancel(View view) {
        // Layout click handler that cancels in the same way as the back button.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_random_search);

        // Read before initViews, which uses it to choose the start page.
        favSex = this.getIntent().getIntExtra("fav_sex", -1);
        // Must run before initViews, which reads app.myInfo for the description text.
        initApplication();
        initViews();
        // a preference passed in starts the search right away
        if (favSex >= 0) {
            requestMatch();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending ticks so the handler does not touch this activity after it is gone, then
        // unregisters the listener.
        timerHandler.removeMessages(0);
        app.xmppConnection.setRandomVideoListener(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call the annotated checkPermissions after a
        // grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // Grants are handled by the annotated checkPermissions; a denial does nothing and leaves the
    // picker shown.
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    // Search button handler; the match starts only once permissions are in place.
    public void onStartSearch(View view) {
        checkPermissions();
    }

    // Static three-page picker in which each page's view is its own key object, so
    // isViewFromObject compares by identity and no state is saved or restored.
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return sexIcons.length;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // Inflates a fresh image page each time, hides its loading spinner and inserts the
            // page into the pager at index 0.
            View imageLayout = inflater.inflate(R.layout.item_image_view, null);
            ((ImageView) imageLayout.findViewById(R.id.imageView)).setImageResource(sexIcons[position]);
            imageLayout.findViewById(R.id.pbLoading).setVisibility(View.GONE);

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }
    }
}
