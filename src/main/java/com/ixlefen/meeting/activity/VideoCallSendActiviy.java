/*
 * Places an outgoing video call and waits for the other user to answer. onCreate registers this
 * screen as the XMPP video listener, prepares a waiting view and asks the server for a room. A
 * reply with maxChatTime 0 ends the screen, a live room goes straight to VideoChatActivity, and
 * other rooms send an XMPP request and start a one-second tick. The tick gives up after rejectTime
 * + 5 seconds. onVideoAccept, onVideoReject, back and cancel end the wait; onDestroy stops the
 * tick and detaches the listener.
 */
package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.Events;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VideoRoomInfo;
import com.ixlefen.meeting.net.Net.NetCallback;
import com.ixlefen.meeting.net.Net.NetResponse;
import com.ixlefen.meeting.net.Net.RoomMatchResponse;
import com.ixlefen.meeting.xmpp.VideoListener;
import com.ixlefen.v02.R;

import org.greenrobot.eventbus.EventBus;

public class VideoCallSendActiviy extends SecureActivity implements VideoListener {
	
	MyApplication app;
	
	UserInfo user;
	
	VideoRoomInfo roomInfo;
    
    private TextView timeText;
    private ProgressBar progressBar;
    private Button callButton;
    /**
     * Seconds since the XMPP request was sent; counted by tickHandler and compared against
     * rejectTime + 5.
     */
    private int elapsedSeconds = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call_send);
		
		initData();
		initViews();
		
		requestCall();
	}
	
	private void initData() {
		app = (MyApplication)getApplicationContext();
		
		user = (UserInfo)getIntent().getSerializableExtra("user_info");
		
		// This screen receives onVideoAccept and onVideoReject until onDestroy sets the listener
		// back to null.
		app.xmppConnection.setVideoListener(this);
	}
	
	private void initViews() {
		timeText = findViewById(R.id.tvTime);
		timeText.setText(String.format("%02d", elapsedSeconds));
		
		callButton = findViewById(R.id.btn_video_call);
		// The call button stays disabled and the spinner visible until the server replies;
		// onBackPressed uses the spinner's visibility to block back.
		callButton.setEnabled(false);
		
		progressBar = findViewById(R.id.pbLoading);
		progressBar.setVisibility(View.VISIBLE);

		TextView tvDesc = findViewById(R.id.tvDesc);
		// Shows the same limit, rejectTime + 5 seconds, that tickHandler enforces.
		tvDesc.setText(String.format(getString(R.string.video_04), app.myInfo.rejectTime + 5));
	}
	
	private void requestCall() {
		app.net.requestVideoChat(this, app.myInfo.userId, app.myInfo.userId, user.userId, new NetCallback() {

			@Override
			public void onError(int errCode, String errMsg) {
				callButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(VideoCallSendActiviy.this, errMsg, Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onSuccess(NetResponse rsp) {
				
				RoomMatchResponse roomRsp = (RoomMatchResponse)rsp;
				
				// maxChatTime 0 means no room was opened. Every branch here returns without starting
				// the tick.
				if (roomRsp.room.maxChatTime == 0) {
					// Sex 0 gets a point-cost message and a coin refresh; sex 1 still sends the
					// XMPP request for the returned room id before closing. Any other value just
					// returns, leaving the spinner showing.
					if (app.myInfo.sex == 0) {
						Toast.makeText(VideoCallSendActiviy.this,
								String.format(getString(R.string.video_06), 1 * Math.abs(app.myInfo.chatPointPerMinute)),
								Toast.LENGTH_LONG)
								.show();
						finish();
						// update coins
						EventBus.getDefault().post(new Events.SyncEvent());
					}
					else if ( app.myInfo.sex == 1 ) {
						app.xmppConnection.requestVideo(user, String.valueOf(roomRsp.room.roomId));
						Toast.makeText(VideoCallSendActiviy.this,
								getString(R.string.video_16),
								Toast.LENGTH_LONG)
								.show();
						
						finish();
					}
					return;
				}
				
				// else if available room, do call
				callButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				
				roomInfo = roomRsp.room;
				// This user is stored as host and the callee as guest.
				roomInfo.host = app.myInfo;
				roomInfo.guest = user;

				// if shareable live room , go to liveRoom
				if ( roomInfo.isLive)
				{
					Intent intent = new Intent(VideoCallSendActiviy.this,  VideoChatActivity.class);
					intent.putExtra("room_info", roomInfo);
					startActivity(intent);
					
					finish();
				}
				else
				{
					app.xmppConnection.requestVideo(user, String.valueOf(roomInfo.roomId));
					
					// The tick starts at 0 and its first message is handled right away.
					elapsedSeconds = 0;
    				tickHandler.sendEmptyMessage(0);
					app.sessionManager.saveUser(user);
					app.sessionManager.insertMessage(user, 0, true, getString(R.string.video_03), 0);
				}
			}
		});
	}
	
	private void cancelRoom() {
		if ( roomInfo == null )
			return;
		// The callback is null, so the server's answer is not checked.
		app.net.cancelVideoChat(this, app.myInfo.userId, roomInfo.roomId, null);
	}

    // if we didn't get response within certain time, cancel request by self ( time limit + 5sec )
    Handler tickHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		
    		super.handleMessage(msg);

    		// Example with rejectTime 30: the message at elapsedSeconds 36 is the first where 36 >
    		// 35, about 36 s after the request. A rejectTime of 0 never times out.
    		if ( app.myInfo.rejectTime > 0 && elapsedSeconds > app.myInfo.rejectTime + 5 )
    		{
    			Toast.makeText(VideoCallSendActiviy.this, R.string.video_05, Toast.LENGTH_LONG).show();
    			cancelRoom();
    			finish();
    			return;
    		}

    		// %02d pads to two digits: 5 shows as "05", and 120 stays "120".
    		timeText.setText(String.format("%02d", elapsedSeconds));
    		elapsedSeconds++;
    			
    		sendEmptyMessageDelayed(0, 1000);
    	};
    };

	@Override
	public void onVideoAccept(UserInfo from, String roomId) {
		// While inCall is set, an accept closes this screen without opening the chat.
		if (app.xmppConnection.inCall) {
			finish();
			return;
		}

		// An accept that arrives before the server reply set roomInfo, or one for another room, is
		// ignored. The ids are compared as strings, case-insensitively.
		if (roomInfo == null)
			return;
		
		if (roomId.compareToIgnoreCase(String.valueOf(roomInfo.roomId)) != 0)
			return;

		tickHandler.removeMessages(0);
		
		Intent intent = new Intent(this,  VideoChatActivity.class);
		intent.putExtra("room_info", roomInfo);
		startActivity(intent);
		
		finish();
	}

	@Override
	public void onVideoReject(UserInfo from, String roomId) {
		// Any reject closes the screen without checking which room it refers to, and asks the
		// server to cancel the room.
		Toast.makeText(this, R.string.video_05, Toast.LENGTH_LONG).show();
		cancelRoom();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		tickHandler.removeMessages(0);
		
		app.xmppConnection.setVideoListener(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// While the server request is pending, back only shows a wait message.
		if (progressBar.getVisibility() == View.VISIBLE) {
			Toast.makeText(this, R.string.msg_please_wait, Toast.LENGTH_SHORT).show();
			return;
		}
		
		onCancel(null);
	}
	
	public void onCancel(View v) {
		// Records the cancel time in MyApplication before notifying the callee over XMPP and
		// cancelling the room on the server. cancelRoom does nothing if no room was returned yet.
		MyApplication.callCancelTime = System.currentTimeMillis();
		app.xmppConnection.cancelVideoRequest(user, "");
		cancelRoom();
		findViewById(R.id.llBody).setVisibility(View.INVISIBLE);
	    finish();
	}
}
