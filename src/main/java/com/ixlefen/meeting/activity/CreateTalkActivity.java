/*
 * Posts a talk made of a required description and at most one optional image. The gallery button
 * opens the ImagePicker dialog; the picked image arrives in onImageSelected, which stores its path
 * and previews it, and a later pick replaces it. Submitting checks the description, uploads the
 * image first if there is one, and then saveTalk calls createTalk with the resulting URL and
 * finishes on success. Back and up ask for confirmation whenever text or an image has been
 * entered.
 */
package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class CreateTalkActivity extends SecureActivity
						 implements ImagePicker.ImageSelectedListener {

	private EditText descEdit;
	private ImageView imageView;
	/**
	 * Stays null until an image is picked, and each pick overwrites it, so only the latest image
	 * is sent.
	 */
	private String imagePath;

	private ImagePicker imagePicker;
	private MyApplication app;

	private void initViews()	{

		descEdit = findViewById(R.id.etDesc);

		imageView = findViewById(R.id.ivUpload);

		findViewById(R.id.btFromGallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imagePicker.showPickerDialog(R.string.permissions_camera_1, R.string.permissions_gallery_1);
			}
		});
	}

	/**
	 * Uses the same '#' join as the moment screen. With at most one URL, the result is either that
	 * URL or "".
	 */
	private void saveTalk(List<String> imageUrls) {
		String imageData = "";
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				if (imageData.isEmpty()) imageData = imageUrls.get(i);
				else imageData = imageData + "#" + imageUrls.get(i);
			}
		}
		app.net.createTalk(this,
				  app.myInfo.userId,
				  "",
				  imageData,
				  descEdit.getText().toString(),
				  new Net.NetCallback() {
					  @Override
					  public void onError(int code, String message) {
						  Toast.makeText(CreateTalkActivity.this, message, Toast.LENGTH_LONG).show();
					  }

					  @Override
					  public void onSuccess(Net.NetResponse response) {
						  Toast.makeText(CreateTalkActivity.this, R.string.talk_create_completed, Toast.LENGTH_SHORT).show();
						  finish();
					  }
				  });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_talk);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		app = (MyApplication) getApplicationContext();
		// Created before initViews. The gallery button's listener only uses it once clicked.
		imagePicker = new ImagePicker(this, this);
		imagePicker.setCropSquare(false);

		initViews();
	}

	private void submit() {
		// The description is the only required field. An empty one stops here with a toast.
		if (StringUtils.isEmpty(descEdit.getText().toString())) {
			Toast.makeText(this, R.string.talk_empty_desc, Toast.LENGTH_SHORT).show();
			return;
		}

		final ArrayList<String> imageUrls  = new ArrayList<String>();
		final ArrayList<String> imageFiles = new ArrayList<String>();
		// With no picked image, imageFiles stays empty and the talk is created with empty image
		// data.
		if (!StringUtils.isEmpty(imagePath)) {
			imageFiles.add(imagePath);
		}
		if (imageFiles.isEmpty()) {
			saveTalk(imageUrls);
		} else {
			// The 1 here and the 2 in CreateMomentActivity are passed unchanged to uploadFiles.
			app.net.uploadFiles(this, 1,
					  imageFiles.toArray(new String[imageFiles.size()]), new Net.NetCallback() {
						  @Override
						  public void onError(int code, String message) {
							  Toast.makeText(CreateTalkActivity.this, message, Toast.LENGTH_LONG).show();
						  }

						  @Override
						  public void onSuccess(Net.NetResponse response) {
							  Net.UploadResponse uploadResponse = (Net.UploadResponse) response;
							  // The uploaded file's URLs become the talk's image data.
							  imageUrls.addAll(uploadResponse.fileUrls);
							  saveTalk(imageUrls);
						  }
					  });
		}
	}

	public void onCreateBtn_Click(View v) {
		submit();
	}

	@Override
	public void onImageSelected(String imagePath) {
		this.imagePath = imagePath;

		ImageLoader.getInstance().displayImage("file://" + imagePath, imageView);
	}

	//! [현재 입력 Focus를 조사하여 값입력이 끝났으면 Keyboard를 숨기기한다.]
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus( );
		// Runs the same outside-tap test as the moment screen. An UP or MOVE touch outside the
		// focused EditText's bounds, in its parent's coordinates, hides the keyboard, and the
		// event is then passed on unchanged.
		if( v != null &&
				( ev.getAction( ) == MotionEvent.ACTION_UP
						|| ev.getAction( ) == MotionEvent.ACTION_MOVE ) &&
				v instanceof EditText &&
				!v.getClass( ).getName( ).startsWith( "android.webkit." ) ) {
			int scrcoords[] = new int[ 2 ];
			v.getLocationOnScreen( scrcoords );
			float x = ev.getRawX( ) + v.getLeft( ) - scrcoords[ 0 ];
			float y = ev.getRawY( ) + v.getTop( ) - scrcoords[ 1 ];
			if( x < v.getLeft( ) || x > v.getRight( ) || y < v.getTop( ) || y > v.getBottom( ) ) {
				//키보드 숨기기를 진행한다.
				KeyboardUtils.hideKeyboard(CreateTalkActivity.this);
			}// if
		}// if
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded so the ImagePicker can continue the permission request it started from its
		// picker dialog.
		imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the ImagePicker can turn the camera or gallery result into an
		// onImageSelected call.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Unlike the moment screen, there is no edit mode, so any entered text or picked image
		// triggers the confirmation.
		if (!StringUtils.isEmpty(descEdit.getText().toString())
				|| !StringUtils.isEmpty(imagePath)) {
			MessageDialog.show(this, R.string.common_confirm_title, R.string.talk_delete_confirm,
                    R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
		} else {
			super.onBackPressed();
		}
	}
}
