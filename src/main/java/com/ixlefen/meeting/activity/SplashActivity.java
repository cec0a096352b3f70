package com.ixlefen.meeting.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.data.MyInfo;
import com.ixlefen.meeting.database.DatabaseHelper;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.AppUtils;
import com.ixlefen.meeting.utils.DoubleBackExitHelper;
import com.ixlefen.v02.R;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Entry screen: gets the required runtime permissions (after terms and permission agreement
 * screens), checks the app version, logs the device in, then opens the main or register screen.
 */
public class SplashActivity extends SecureActivity
	implements EasyPermissions.PermissionCallbacks{
	/*** 동영상 보여주는 시간(ms)*/
	private final int SPLASH_DURATION_MS = 1000;
	/**
	 * Holds the start time and is then overwritten by scheduleNavigation with the remaining delay,
	 * so after that point it is a delay, not a timestamp.
	 */
	private long startTimeMillis = 0;
	private DoubleBackExitHelper exitHelper;

	/*** 응용프로그람의 공유자원*/
	private MyApplication application = null;

	// 필수적으로 요구되는 permission들
	private static final String[] REQUIRED_PERMISSIONS = new String[] {
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		startTimeMillis = System.currentTimeMillis();

		exitHelper = new DoubleBackExitHelper(this);
		application = (MyApplication)getApplicationContext();

		checkPermissions();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 권한요청에 대한 결과 자동처리
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// 권한을 얻은 후의 처리는 checkPermissions()에서 진행
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {

		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			// 영구적으로 거절된 권한이 있으면 설정화면으로 안내
			new AppSettingsDialog.Builder(this).build().show();
		} else {
			// permission얻기를 거절한 경우
			Toast.makeText(this, getString(R.string.splash_permissions_denied), Toast.LENGTH_SHORT).show();

			// app의 동작을 종단
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if(exitHelper.shouldExitOnBack()) {
			finish();
		}
	}

	/**
	 * Request code 1 matches the requestPermissions call in onActivityResult, so EasyPermissions
	 * re-runs this method once all permissions are granted.
	 */
	@AfterPermissionGranted(1)
	private void checkPermissions(){
		if (EasyPermissions.hasPermissions(this, REQUIRED_PERMISSIONS)) {
			// Creates the DatabaseHelper only once, so a repeat call (after settings or a new
			// grant) keeps the existing session manager.
			if(application.sessionManager == null){
				application.sessionManager = new DatabaseHelper(this);
			}
			// 다음 행위 진행 -> version 및 단말기체크
			checkAppVersion();
		} else {
			// 권한이 없는 경우 약관 동의화면으로 이동
			Intent intent = new Intent(this, TermsAgreementActivity.class);
			// Request code 2 is the terms step; onActivityResult chains it to the permission
			// agreement screen (3) and then to the system permission prompt (1).
			startActivityForResult(intent, termsRequestCode);
		}
	}

	private void checkAppVersion(){
		application.net.getUpdateInfo(this, new Net.NetCallback() {
			@Override
			public void onSuccess(Net.NetResponse response) {
				final Net.VersionResponse reply 	= (Net.VersionResponse)response;
				final String market_id 		= reply.packageName;
				final String message 	= reply.updateMessage;

				// forceUpdate 0 is an optional update, 1 is a forced update and 2 blocks use; any
				// other value means no update and goes on to login.
				if(reply.forceUpdate == 0 || reply.forceUpdate == 1){
					//선택결심 또는 강제결심
					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setTitle(R.string.msg_software_update);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.common_confirm_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Tries the Play Store app first and falls back to the web page
								// when no app can handle the market URI.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + market_id)));
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + market_id)));
							}

							SplashActivity.this.finish();
						}
					});

					// Only the optional update gets a "no" button that goes on to login; the
					// forced update can only leave through the store.
					if(reply.forceUpdate == 0){
						//선택결심인 경우에 대한 처리
						builder.setNegativeButton(R.string.common_confirm_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loginDevice();
							}
						});
					}
					// Not cancelable, so back or an outside tap cannot dismiss the dialog and
					// leave the flow stuck.
					builder.setCancelable(false);

					builder.show();

				}else if(reply.forceUpdate == 2){
					//설치금지결심

					AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
					builder.setTitle(R.string.msg_software_alert);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.common_confirm_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SplashActivity.this.finish();
						}
					});

					builder.setCancelable(false);
					builder.show();

				}else{
					loginDevice();
				}
			}

			@Override
			public void onError(int error, String message) {
				// A failed version check does not block startup; login goes ahead anyway.
				loginDevice();
			}
		});
	}


	/**
	 * Message what == mainMessageCode (1) opens MainActivity; anything else, such as 0, opens
	 * RegisterActivity. The splash is then finished in either case.
	 */
	public Handler navigationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Intent intent;

			if(msg.what == mainMessageCode){
				intent = new Intent().setClass(SplashActivity.this, MainActivity.class);
			}else{
				intent = new Intent().setClass(SplashActivity.this, RegisterActivity.class);
			}

			startActivity(intent);
			SplashActivity.this.finish();
		}
	};

	private void scheduleNavigation(boolean startMainPage){
		// Waits out whatever is left of SPLASH_DURATION_MS since onCreate: with a start time 300 ms
		// ago the wait is 700 ms; once the duration has passed the delay clamps to 0.
		startTimeMillis = SPLASH_DURATION_MS - (System.currentTimeMillis() - startTimeMillis);
		if(startTimeMillis < 0){
			startTimeMillis = 0;
		}

		Log.d("SplashActivity", "waiting time: " + startTimeMillis);
		navigationHandler.sendEmptyMessageDelayed(startMainPage ? mainMessageCode : 0, startTimeMillis);
	}

	private void loginDevice(){
		application.net.login(
			this,
			AppUtils.getDeviceIdOrSerial(this),
			FirebaseInstanceId.getInstance().getToken(),
			MyInfo.getReferrerPath(this),
			MyInfo.getReferrerId(this),

			new Net.NetCallback() {
				@Override
				public void onSuccess(Net.NetResponse response) {
					final Net.LoginResponse reply = (Net.LoginResponse)response;

					application.myInfo 			= reply.myInfo;
					// Forces the video alarm flag on before the info is saved, whatever the server
					// sent.
					application.myInfo.alarmVideo 	= true;

					application.myInfo.saveToPreferences(SplashActivity.this);

					// Subscribes to the topic for sex 1 and unsubscribes from the other topic, so
					// the device is only ever on one of the two; any other value is treated as the
					// male topic.
					if(application.myInfo.sex == 1){
						FirebaseMessaging.getInstance().subscribeToTopic("server_message_female");
						FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_male");
					}else{
						FirebaseMessaging.getInstance().subscribeToTopic("server_message_male");
						FirebaseMessaging.getInstance().unsubscribeFromTopic("server_message_female");
					}

					scheduleNavigation(true);
				}

				@Override
				public void onError(int error, String message) {

					// Error -1 sends the user to registration; any other error shows the message
					// and closes the app.
					if(error == -1){
						scheduleNavigation(false);
					}else{
						Toast.makeText(SplashActivity.this, message, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from system settings re-checks permissions, which either goes on or starts the
		// terms flow again.
		if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
			checkPermissions();
		}else if(requestCode == termsRequestCode && resultCode == RESULT_OK){
			// Splash Page 접속 권한용 약관 동의 완료시
			Intent intent = new Intent(this, PermissionAgreementActivity.class);
			startActivityForResult(intent, agreementRequestCode);
			overridePendingTransition(0, 0);
		}else if (requestCode == agreementRequestCode && resultCode == RESULT_OK) {
			// 안드로이드 유저권한 동의 완료 후
			// 안드로이드 권한요청 호출
			EasyPermissions.requestPermissions(this, null, 1, REQUIRED_PERMISSIONS);
		}
	}

	private final int mainMessageCode = 1;
	private final int termsRequestCode = 2;
	private final int agreementRequestCode = 3;

}
