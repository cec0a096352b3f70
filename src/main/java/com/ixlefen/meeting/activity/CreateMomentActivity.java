/*
 * Creates a new moment, or edits an existing one passed in as the "moment_info" serializable
 * extra, collecting a category, title, description and up to six images. imagePaths holds a remote
 * URL or a local file path per image, and imageFlags marks each image as existing (0) or newly
 * picked (1). imageUrls is the list handed to the ImageAdapter, ending in an empty entry that new
 * images are inserted ahead of. On submit, the form is validated, any newly picked files are
 * uploaded first, and saveMoment joins the final URLs and calls createMoment or updateMoment
 * depending on whether a moment was passed in. Permission and activity results go to the
 * ImagePicker, which reports picks back through onImageSelected.
 */
package com.ixlefen.meeting.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.adapter.ImageAdapter;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.PhotoSelectDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.FileUtils;
import com.ixlefen.meeting.utils.ImagePicker;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;
import com.ixlefen.v02.R;

import java.util.ArrayList;
import java.util.List;

public class CreateMomentActivity extends SecureActivity
						 implements ImagePicker.ImageSelectedListener {

	private TextView categoryView;
	private EditText titleEdit;
	private EditText descEdit;
	private RecyclerView imageList;
	private ImageAdapter imageAdapter;
	/**
	 * imageFlags and imagePaths are kept the same length and index order, so index i in both
	 * describes the same image.
	 */
	private List<Integer> imageFlags = null;
	private ArrayList<String> imagePaths = null;
	private ArrayList<String> imageUrls = null;

	private MomentInfo moment;
	private ImagePicker imagePicker;

	private MyApplication app;

	private void initViews()	{

		categoryView = findViewById(R.id.tvCategory);
		categoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showCategoryDialog();
			}
		});

		titleEdit = findViewById(R.id.etTitle);
		descEdit  = findViewById(R.id.etDesc);

		imageList = findViewById(R.id.list);
		imageList.setHasFixedSize(true);
		imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	}

	/**
	 * Joins the URLs with '#', so ["a","b","c"] becomes "a#b#c", and a null or empty list gives
	 * "". The category index is read back from categoryView's tag, which is set wherever the
	 * category text is set.
	 */
	private void saveMoment(List<String> imageUrls) {
		String imageData = "";
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				if (imageData.isEmpty()) imageData = imageUrls.get(i);
				else imageData = imageData + "#" + imageUrls.get(i);
			}
		}
		// A null moment means create mode. Otherwise the existing moment's id is sent with the
		// edited fields. Either call finishes the activity on success, and on error it keeps the
		// form open and shows the server's message.
		if (moment == null) {
			app.net.createMoment(this,
					  app.myInfo.userId,
					  (int) categoryView.getTag(),
					  titleEdit.getText().toString(),
					  imageData,
					  descEdit.getText().toString(),
					  new Net.NetCallback() {
						  @Override
						  public void onError(int code, String message) {
							  Toast.makeText(CreateMomentActivity.this, message, Toast.LENGTH_LONG).show();
						  }

						  @Override
						  public void onSuccess(Net.NetResponse response) {
							  Toast.makeText(CreateMomentActivity.this, R.string.moment_create_completed, Toast.LENGTH_SHORT).show();
							  finish();
						  }
					  });
		} else {
			app.net.updateMoment(this,
					  app.myInfo.userId,
					  moment.id, //post id
					  (int) categoryView.getTag(),
					  titleEdit.getText().toString(),
					  imageData,
					  descEdit.getText().toString(),
					  new Net.NetCallback() {
						  @Override
						  public void onError(int code, String message) {
							  Toast.makeText(CreateMomentActivity.this, message, Toast.LENGTH_LONG).show();
						  }

						  @Override
						  public void onSuccess(Net.NetResponse response) {
							  Toast.makeText(CreateMomentActivity.this, R.string.moment_edit_completed, Toast.LENGTH_SHORT).show();
							  finish();
						  }
					  });
		}
	}

	/**
	 * Must run after initViews, because it fills categoryView, titleEdit, descEdit and imageList.
	 */
	private void initData()	{
		imagePicker = new ImagePicker(this, this);
		imagePicker.setCropSquare(false);
		imageFlags  = new ArrayList<Integer>();
		imageUrls   = new ArrayList<String>();
		imagePaths  = new ArrayList<String>();

		if (moment != null) {
			String[] categories = getResources().getStringArray(R.array.moment_category);
			// moment.category is an index into the moment_category array. It is stored as the tag
			// just as showCategoryDialog stores the picked index.
			categoryView.setText(categories[moment.category]);
			categoryView.setTag(moment.category);
			titleEdit.setText(moment.title);
			descEdit.setText(moment.description);

			// Existing images enter all three lists with flag 0, so validateAndSubmit sends them
			// back as URLs instead of uploading them again.
			for (String imgUrl : moment.images) {
				imageUrls.add(imgUrl);
				imagePaths.add(imgUrl);
				imageFlags.add(0);
			}
		}
		// The empty entry is added after any existing images. onImageSelected inserts each new
		// image at imagePaths.size(), which keeps this entry last.
		imageUrls.add("");

		imageAdapter = new ImageAdapter(imageUrls, imageListener);
		imageList.setAdapter(imageAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_moment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		app = (MyApplication) getApplicationContext();
		if (getIntent() != null) {
			// When the extra is absent, moment stays null, and that selects create mode in
			// saveMoment and onBackPressed.
			moment = (MomentInfo) getIntent().getSerializableExtra("moment_info");
		}
		initViews();
		initData();
	}

	private void showCategoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.moment_select_category);
		final String[] categories = getResources().getStringArray(R.array.moment_category);
		// which is the index of the tapped row. The visible name goes into the text and the index
		// into the tag, which is what saveMoment sends.
		builder.setItems(categories, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				categoryView.setText(categories[which]);
				categoryView.setTag(which);
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Built during construction, so it is already non-null when initData hands it to the
	 * ImageAdapter.
	 */
	ImageAdapter.ImageActionListener imageListener = new ImageAdapter.ImageActionListener() {
		@Override
		public void onImageDelete(final int pos) {
			MessageDialog.show(CreateMomentActivity.this, R.string.moment_image_delete_title, R.string.moment_image_delete_desc,
					R.string.moment_image_delete_yes, R.string.moment_image_delete_no,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only newly picked entries (flag 1) have their path passed to
							// FileUtils.deleteFile. Flag 0 entries are the existing moment's URLs.
							if (imageFlags.get(pos) == 1) {
								FileUtils.deleteFile(imagePaths.get(pos));
							}
							// The same pos is removed from the adapter, imagePaths and imageFlags
							// so the index alignment between them holds.
							imageAdapter.removeItem(pos);
							imagePaths.remove(pos);
							imageFlags.remove(pos);
						}
					});
		}

		@Override
		public void onImageAdd(String filename) {
			// Counts real images, including existing ones. With six already listed, a seventh add
			// only shows the limit toast.
			if (imageFlags.size() >= 6) {
				Toast.makeText(CreateMomentActivity.this, R.string.moment_upload_image_limit, Toast.LENGTH_SHORT).show();
			} else {
				showPhotoPicker();
			}
		}
	};

	private void showPhotoPicker() {
		PhotoSelectDialog.create(CreateMomentActivity.this, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera button starts the camera permission flow, and any other click in the
				// dialog starts the gallery flow.
				if (v.getId() == R.id.btCamera) {
					imagePicker.checkCameraPermissions();
				} else {
					imagePicker.checkGalleryPermissions();
				}
			}
		});

	}
	/**
	 * Checks run in the order category, title, description, then at least one image. Only the
	 * first failing check's message reaches the toast at the end, and the success branch returns
	 * before that toast.
	 */
	private void validateAndSubmit() {
		int msgCode = 0;
		if (StringUtils.isEmpty(categoryView.getText().toString())) {
			msgCode = R.string.moment_empty_category;
		} else if (StringUtils.isEmpty(titleEdit.getText().toString())) {
			msgCode = R.string.moment_empty_title;
		} else if (StringUtils.isEmpty(descEdit.getText().toString())) {
			msgCode = R.string.moment_empty_desc;
		} else if (imageFlags.size() < 1) {
			msgCode = R.string.moment_empty_image;
		} else {
			final ArrayList<String> imageUrls  = new ArrayList<String>();
			final ArrayList<String> imageFiles = new ArrayList<String>();
			// This local imageUrls shadows the field. Flag 0 paths are already URLs and go
			// straight in; flag 1 paths are local files to upload. For example, two existing
			// images and one new one give two URLs and one file to upload.
			for (int i = 0; i < imageFlags.size(); i++) {
				if (imageFlags.get(i) == 0) {
					imageUrls.add(imagePaths.get(i));
				} else {
					imageFiles.add(imagePaths.get(i));
				}
			}
			// With no new files there is nothing to upload, so the moment is saved at once.
			if (imageFiles.isEmpty()) {
				saveMoment(imageUrls);
			} else {
				app.net.uploadFiles(this, 2,
						imageFiles.toArray(new String[imageFiles.size()]), new Net.NetCallback() {
							@Override
							public void onError(int code, String message) {
								Toast.makeText(CreateMomentActivity.this, message, Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(Net.NetResponse response) {
								Net.UploadResponse uploadResponse = (Net.UploadResponse) response;
								// Uploaded URLs are appended after the kept ones, so existing
								// images stay ahead of new ones in the saved order.
								imageUrls.addAll(uploadResponse.fileUrls);
								saveMoment(imageUrls);
							}
						});
			}
			return;
		}
		Toast.makeText(this, msgCode, Toast.LENGTH_SHORT).show();
	}

	public void onCreateBtn_Click(View v) {
		validateAndSubmit();
	}

	@Override
	public void onImageSelected(String imagePath) {

		int pos = imagePaths.size();
		imageFlags.add(1);
		imagePaths.add(pos, imagePath);
		imageUrls.add(pos, "file://" + imagePath);

		imageAdapter.notifyDataSetChanged();
	}

	//! [현재 입력 Focus를 조사하여 값입력이 끝났으면 Keyboard를 숨기기한다.]
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus( );
		// Only UP or MOVE events are checked, and only while a non-webkit EditText has focus.
		if( v != null &&
				( ev.getAction( ) == MotionEvent.ACTION_UP
						|| ev.getAction( ) == MotionEvent.ACTION_MOVE ) &&
				v instanceof EditText &&
				!v.getClass( ).getName( ).startsWith( "android.webkit." ) ) {
			int scrcoords[] = new int[ 2 ];
			v.getLocationOnScreen( scrcoords );
			// Converts the raw screen touch into the focused view's parent coordinates: the offset
			// inside the view plus its left edge. For a view at screen x 100 with left 20 and
			// right 220, a touch at raw x 350 gives 350 + 20 - 100 = 270, which is past 220, so
			// the keyboard is hidden.
			float x = ev.getRawX( ) + v.getLeft( ) - scrcoords[ 0 ];
			float y = ev.getRawY( ) + v.getTop( ) - scrcoords[ 1 ];
			if( x < v.getLeft( ) || x > v.getRight( ) || y < v.getTop( ) || y > v.getBottom( ) ) {
				//키보드 숨기기를 진행한다.
				KeyboardUtils.hideKeyboard(CreateMomentActivity.this);
			}// if
		}// if
		// The event is always passed on, so hiding the keyboard never consumes the touch.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return super.onSupportNavigateUp();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarded so the ImagePicker, which issued the camera or gallery permission request, can
		// continue its flow.
		imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the ImagePicker can process the camera or gallery result and report the
		// picked image.
		imagePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation only in create mode when a title, description or at least one
		// image is present. Editing an existing moment backs out without asking.
		if (moment == null && (!StringUtils.isEmpty(titleEdit.getText().toString())
				|| !StringUtils.isEmpty(descEdit.getText().toString())
				|| imagePaths.size() > 0)) {
			MessageDialog.show(this, this.getString(R.string.common_confirm_title),
                    this.getString(R.string.moment_delete_confirm), this.getString(R.string.common_confirm_yes),
                    this.getString(R.string.common_confirm_no), new View.OnClickListener() {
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
