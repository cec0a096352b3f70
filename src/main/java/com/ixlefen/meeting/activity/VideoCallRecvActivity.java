/*
 * Shows an incoming video call, rings or vibrates, and lets the user accept or refuse it. onCreate
 * marks the user busy (line status 1, xmppConnection.inCall) and registers for the caller's cancel
 * broadcast. It then reads the caller and room id and arms an optional timeout. Accepting goes
 * through checkPermissions, which either waits for the random-video screen over EventBus or calls
 * acceptCall directly; acceptCall confirms over XMPP and then the server before opening
 * VideoChatActivity. onDestroy clears the busy state unless the call was accepted, and always
 * stops the ringing.
 */
package com.ixlefen.meeting.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.net.Net.NetCallback;
import com.ixlefen.meeting.net.Net.NetResponse;
import com.ixlefen.meeting.net.Net.RoomMatchResponse;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class VideoCallRecvActivity extends Activity implements EasyPermissions.PermissionCallbacks{
	/**
	 * Camera and audio permissions that checkPermissions needs before a call can be accepted.
	 */
	private static final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO};
	private final int requestCode = 1;
	
	private MyApplication app = null;
	
	UserInfo user = null;
	VideoRoomInfo roomInfo;
	String roomId = "";
	
	/**
	 * Set from the "isInRandom" extra; picks the layout, the popup animation and whether onDestroy
	 * unregisters from EventBus.
	 */
	private boolean inRandom = false;
	/**
	 * Set only when the server accepts the call; it keeps onDestroy from resetting the busy status
	 * that VideoChatActivity now relies on.
	 */
	private boolean accepted = false;
	public static boolean isActive;
	
	private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Only the cancel for the current caller closes the screen: from_uid (default 0) must
			// equal the caller's userId.
			if ( action.equals("ixlefen.VideoRequestCanceled") ) {
				int uid = intent.getIntExtra("from_uid", 0);
				if (uid == VideoCallRecvActivity.this.user.userId) {
					finish();
				}
			}
		}
	};
	
	MediaPlayer ringPlayer=null;
	Vibrator vibrator;
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (this.getIntent() != null && this.getIntent().getBooleanExtra("isInRandom", false))
			inRandom = true;
		
        // inRandom is decided first because it chooses which layout is inflated.
        setContentView(inRandom ? R.layout.activity_video_call_recv_in_random : R.layout.activity_video_call_recv);
        
        app = (MyApplication)getApplicationContext();
        accepted = false;
        
        // send multi user status
        app.net.setLineBusy(this, app.myInfo.userId, 1, null);
        
        // register cancel broadcast
        final IntentFilter filter = new IntentFilter("ixlefen.VideoRequestCanceled");
		registerReceiver(cancelReceiver, filter);
		
		// set busy video status
		app.xmppConnection.inCall = true;
	
		// These flags let the incoming call wake the screen and show above the lock screen.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Intent intent = getIntent();
		user = (UserInfo) intent.getSerializableExtra("user");
		roomId = intent.getStringExtra("room_id");
		
		// Without a caller there is nothing to show; the early finish still runs onDestroy, which
		// resets the status set above.
		if (user == null ) {
			finish();
			return;
		}
		
		ringPlayer=new MediaPlayer();
		vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
		
		setupViews();
		
		
		if (app.myInfo.sound)
			startRingtone();
		
		if (app.myInfo.vibration)
			vibrateHandler.sendEmptyMessage(0);
		
	}
	
	@Override
	protected void onDestroy() {
		isActive = false;
		
		if (inRandom)
			EventBus.getDefault().unregister(this);
		
		if (!accepted) {
			// send multi user status
			app.net.setLineBusy(this, app.myInfo.userId, 0, null);
			// reset busy video status
			app.xmppConnection.inCall = false;
		}
	
		// Unregistering the receiver, dropping the pending timeout and stopping the ring must
		// happen on every exit, including the early finish in onCreate.
		unregisterReceiver(cancelReceiver);
		timeoutHandler.removeMessages(0);
		stopRingtone();
		super.onDestroy();
	}
	
	private Handler vibrateHandler = new Handler() {
		// Each message vibrates for 1000 ms and schedules the next one 1500 ms later, giving a 500
		// ms pause per cycle. The loop runs until stopRingtone removes the pending message.
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			vibrator.vibrate(1000);
			vibrateHandler.sendEmptyMessageDelayed(0, 1500);
		};
	};
	
	/**
	 * Fires once after rejectTime seconds, unless the screen is destroyed first. finish() then
	 * leads to onDestroy, which sends status 0.
	 */
	private Handler timeoutHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			// reset busy video status
			app.xmppConnection.inCall = false;
			
			finish();
		};
	};
	
	private void setupViews(){
		if (inRandom) {
			final Animation an = AnimationUtils.loadAnimation(this, R.anim.video_recv_popup_ani_in_random);
	
			findViewById(R.id.fl_popup).startAnimation(an);
		}
		else {
			final Animation an = AnimationUtils.loadAnimation(this, R.anim.video_recv_popup_ani);
			
			findViewById(R.id.ll_popup).startAnimation(an);
			
			TextView tvTimeLimit = findViewById(R.id.tvTimeLimit);
			// rejectTime is in seconds and fills the timeout text.
			tvTimeLimit.setText(String.format(getString(R.string.video_02), app.myInfo.rejectTime));
			
			TextView tvDesc = findViewById(R.id.tvDesc);
			// The description is hidden when the user's own sex is 0.
			tvDesc.setVisibility(app.myInfo.sex == 0 ? View.GONE : View.VISIBLE);
			
			// set user name
			TextView tvUserName = findViewById(R.id.txt_nickname);
			tvUserName.setText(String.format(getString(R.string.video_01), user.nickname));
		}
		
		TextView tvUserName = findViewById(R.id.txt_nickname);
		// In the random layout the plain nickname is shown, coloured by the caller's sex: 0 uses
		// the male colour, anything else the female colour.
		if (inRandom) {
			tvUserName.setText(user.nickname);
			tvUserName.setTextColor(getResources().getColor(user.sex == 0 ? R.color.male_color : R.color.female_color));
		}
		
		// set profile image
		ImageView profileImage = this.findViewById(R.id.iv_profile_image);
		
		// An empty profile image URL falls back to a built-in male or female picture.
		if (StringUtils.isEmpty(user.profileImage))
			profileImage.setImageResource(user.sex == 0 ? R.drawable.user_male : R.drawable.user_female);
		else {
			final ImageLoader imageLoader=ImageLoader.getInstance();
			imageLoader.displayImage(user.profileImage, profileImage);
		}
		
		// sex 0 users get a different accept label
		if (app.myInfo.sex == 0) {
			Button btn = findViewById(R.id.btn_accept);
			btn.setText(R.string.video_15);
		}

		findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPermissions();
			}
		});
		
		findViewById(R.id.btn_refuse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseCall();
			}
		});
		
		// if there is time limit option, cancel request after time elapsed
		if (app.myInfo.rejectTime > 0)
			timeoutHandler.sendEmptyMessageDelayed(0, app.myInfo.rejectTime*1000);
	}
	
	// 권한검사
	// 권한 획득 성공이후 acceptCall()이 호출되므로 이부분에서 timeout time을 취소한다.
	@AfterPermissionGranted(value = requestCode)
	private void checkPermissions() {
		// When the random-video screen is active, this registers for EventBus and posts
		// ConnectEvent. It then waits for the ClearEvent handled in onRandomVideoFinished before
		// accepting; otherwise it accepts at once.
		if (EasyPermissions.hasPermissions(this, permissions)) {
			// Have permissions, do the thing!
			
			if (VideoRandomActivity.isActive) {
				if (!EventBus.getDefault().isRegistered(this))
					EventBus.getDefault().register(this);
				EventBus.getDefault().post(new Events.ConnectEvent());
			}
			else
				acceptCall();
			
		} else {
			// Request permissions
			EasyPermissions.requestPermissions(this, null, requestCode, permissions);
		}
	}
	
	/**
	 * First confirms over XMPP; if that fails, the screen closes without contacting the server. On
	 * server success it saves the caller, logs a call message, sets accepted and hands the room to
	 * VideoChatActivity.
	 */
	private void acceptCall() {
		// cancel the timeout
		timeoutHandler.removeMessages(0);
		
		if (!app.xmppConnection.acceptVideo(user, roomId)) {
    		Toast.makeText(this, R.string.msg_xmpp_connect_failed, Toast.LENGTH_SHORT).show();
    		finish();
    		
    		return;
    	}
		
		// roomId comes from the "room_id" extra; Integer.parseInt throws NumberFormatException if
		// it is null or not numeric.
		app.net.acceptVideoChat(this, app.myInfo.userId, Integer.parseInt(roomId), new NetCallback() {
			
			@Override
			public void onSuccess(NetResponse rsp) {
				RoomMatchResponse roomRsp = (RoomMatchResponse)rsp;
				roomInfo = roomRsp.room;
				// The caller is stored as host and this user as guest, the reverse of what the
				// sending screen stores.
				roomInfo.host = user;
				roomInfo.guest = app.myInfo;
    			app.sessionManager.saveUser(user);
				app.sessionManager.insertMessage(user, 0, false, getString(R.string.video_03), 0);

				accepted = true;
				
				Intent intent = new Intent(VideoCallRecvActivity.this,  VideoChatActivity.class);
				intent.putExtra("room_info", roomInfo);
				startActivity(intent);
	
				finish();
			}
			
			@Override
			public void onError(int errCode, String errMsg) {
				// reset busy video status
				app.xmppConnection.inCall = false;
				
				// For error code -4 when the user's sex is 0, a message with the absolute
				// per-minute point cost is shown. SyncEvent then asks for the coin balance to be
				// refreshed.
				if ( errCode == -4 && app.myInfo.sex == 0 ) {
					Toast.makeText(VideoCallRecvActivity.this, 
							String.format(getString(R.string.video_06), 1*Math.abs(app.myInfo.chatPointPerMinute)), Toast.LENGTH_LONG).show();

					finish();
					
					// update coins
					EventBus.getDefault().post(new Events.SyncEvent());
				} else {
					Toast.makeText(VideoCallRecvActivity.this, errMsg, Toast.LENGTH_LONG).show();
	    			finish();
	    			return;
				}
			}
		});
	}
	
	/**
	 * Sends the refusal over XMPP before clearing the timeout and busy flag; onDestroy then sends
	 * line status 0 because accepted is still false.
	 */
	private void refuseCall() {
		app.xmppConnection.rejectVideo(user, "refuse");
		
		timeoutHandler.removeMessages(0);
		app.xmppConnection.inCall = false;
		finish();
	}
	
	/**
	 * Back is ignored, so the screen only closes by accept, refuse, caller cancel or timeout.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
    public void startRingtone() {
        try {
            ringPlayer = MediaPlayer.create(this, R.raw.phonebell);
            ringPlayer.setLooping(true);
            ringPlayer.prepare();
        } catch (Exception e) {
        }    
        // start runs even if the try block failed, so it relies on MediaPlayer.create having
        // returned a player.
        ringPlayer.start();
    }
     
    public void stopRingtone() {
        // Also stops the vibration and drops any queued vibrate message, so one call silences
        // both.
        if(ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }
         
        if (vibrator != null)
            vibrator.cancel();
        vibrateHandler.removeMessages(0);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Hands the result to EasyPermissions, which re-runs checkPermissions through its
		// AfterPermissionGranted annotation once all permissions are granted.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Nothing extra is done; the annotated checkPermissions already continues the accept.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	/**
	 * On denial the screen stays open, and the timeout, if armed, still ends it.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

	}
	
	/**
	 * Delivered on the main thread after the random-video screen has finished, which completes the
	 * accept that checkPermissions deferred.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRandomVideoFinished(Events.ClearEvent e) {
		acceptCall();
	}
}
