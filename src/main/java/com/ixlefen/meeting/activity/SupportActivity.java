package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.ImagePicker;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Support request form: a type, a message and at most one image, which is uploaded first and then
 * sent as a file reference.
 */
public class SupportActivity extends SecureActivity implements ImagePicker.ImageSelectedListener {

	MyApplication application;
	private EditText messageField;
	private ImageView uploadPreview;
	private Spinner typeSpinner;

	private ImagePicker imagePicker;
	private String imagePath = null;

	private void bindViews(){
		typeSpinner 			= findViewById(R.id.spSupportType);
		messageField	 		= findViewById(R.id.etMsg);
		uploadPreview 		= findViewById(R.id.ivUpload);

		findViewById(R.id.btFromGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imagePicker.showPickerDialog(R.string.permissions_camera_2, R.string.permissions_gallery_2);
			}
		});
	}

	private void sendSupportRequest(List<String> uploadedFiles) {
		// Joins the uploaded file names with '#', e.g. ["a.jpg","b.jpg"] becomes "a.jpg#b.jpg"; a
		// null or empty list sends "".
		String files = "";

		if(uploadedFiles != null){
			for(int i=0; i<uploadedFiles.size(); i++){
				if(files.isEmpty()){
					files += uploadedFiles.get(i);
				}else{
					files += "#" + uploadedFiles.get(i);
				}
			}
		}

		application.net.createSupport(
			this,
			application.myInfo.userId,

			typeSpinner.getSelectedItem().toString(),
			"",
			files,
			messageField.getText().toString(),

			new Net.NetCallback() {
				@Override
				public void onSuccess(Net.NetResponse response) {
					Toast.makeText(SupportActivity.this, R.string.support_sending_completed, Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onError(int error, String message) {
					Toast.makeText(SupportActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		);
	}

	private void submitSupport() {

		// The message is required; an image alone is not sent.
		if(StringUtils.isEmpty(messageField.getText().toString())){
			Toast.makeText(this, R.string.support_empty_content, Toast.LENGTH_SHORT).show();
			return;
		}

		final List<String> uploadedFiles 	= new ArrayList<>();
		List<String> attachedFiles 	= new ArrayList<>();

		if(!StringUtils.isEmpty(imagePath)){
			attachedFiles.add(imagePath);
		}

		if(!attachedFiles.isEmpty()){
			// Upload category 4. The support request is sent only after the upload succeeds; on
			// upload failure nothing is sent and the form stays open.
			application.net.uploadFiles(
				this,
				4,
				attachedFiles.toArray(new String[attachedFiles.size()]),

				new Net.NetCallback() {
					@Override
					public void onSuccess(Net.NetResponse response) {
						final Net.UploadResponse reply = (Net.UploadResponse)response;
						uploadedFiles.addAll(reply.fileUrls);

						sendSupportRequest(uploadedFiles);
					}

					@Override
					public void onError(int error, String message) {
						Toast.makeText(SupportActivity.this, message, Toast.LENGTH_LONG).show();
					}
				}
			);
		}else{
			sendSupportRequest(uploadedFiles);
		}
	}

	@Override
	public void onImageSelected(String path) {
		imagePath = path;
		ImageLoader.getInstance().displayImage("file://" + imagePath, uploadPreview);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// Hides the keyboard when a touch lands outside the focused EditText; WebView inputs are
		// left alone.
		if (v != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Converts raw screen coordinates into the view's parent coordinates so they can be
			// compared with getLeft, getRight, getTop and getBottom.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];

			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
				KeyboardUtils.hideKeyboard(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when nothing has been entered; otherwise asks before discarding the
		// draft.
		if(StringUtils.isEmpty(messageField.getText().toString()) && StringUtils.isEmpty(imagePath)){
			super.onBackPressed();
		}else{
			MessageDialog.show(this, R.string.common_confirm_title, R.string.support_confirm_delete, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_support);

		application = (MyApplication) getApplicationContext();

		imagePicker = new ImagePicker(this, this);
		imagePicker.setCropSquare(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		onReady();
		bindViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_support, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_send){
			submitSupport();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		// Calls onBackPressed so the toolbar up button gets the same discard confirmation as the
		// back key.
		return super.onSupportNavigateUp();
	}
}
