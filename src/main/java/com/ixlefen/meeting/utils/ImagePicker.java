/*
 * Lets the user take a photo or pick one from the gallery, then crops it and hands the cropped
 * file path to the listener. A dialog chooses the source, EasyPermissions checks and requests the
 * needed permission, and the matching intent is started. The owner must forward onActivityResult
 * and onRequestPermissionsResult here. The camera path is stored in a field before launch so the
 * result handler can locate the photo. When a fragment is set, launches and permission requests go
 * through it so results return to that fragment.
 */
package com.ixlefen.meeting.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixlefen.v02.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ImagePicker {

    public interface ImageSelectedListener {
        void onImageSelected(String imageFilePath);
    }

    private final int galleryRequestCode = 102;
    private final int cameraRequestCode = 103;
    /**
     * Written by createCameraFile before the camera starts and read back when result 101 arrives,
     * so both must happen on the same instance.
     */
    private String cameraImagePath = null;
    private String selectedImagePath = null;
    private static final String[] cameraPermissions =
            new String[]{Manifest.permission.CAMERA};

    private static final String[] storagePermissions =
            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    private Activity activity = null;
    private Fragment fragment = null;
    /**
     * A value of -1, or any non-positive id, means no rationale text is shown, since the check is
     * > 0.
     */
    private int cameraRationaleResId = -1;
    private int galleryRationaleResId = -1;
    /**
     * When true the crop is forced to a 1:1 aspect ratio; otherwise it is free-form.
     */
    private boolean cropSquare = true;
    private ImageSelectedListener callback = null;

    public ImagePicker(Activity activity, ImageSelectedListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Starts an image pick with request code 100, which onActivityResult maps to result.getData().
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        if (fragment != null) {
            fragment.startActivityForResult(intent, 100);
        } else {
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * On success the output Uri's path is stored and passed to the callback. On the crop error
     * code, its message is toasted. Any other code, such as a cancel, is ignored.
     */
    private void handleCropResult(int resultCode, Intent result) {
        CropImage.ActivityResult cropResult = CropImage.getActivityResult(result);
        if (resultCode == Activity.RESULT_OK) {
            selectedImagePath = cropResult.getUri().getPath();
            if (callback != null) callback.onImageSelected(selectedImagePath);
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            Exception error = cropResult.getError();
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each crop writes to a new file named with the current milliseconds; the two branches differ
     * only in the 1:1 aspect ratio.
     */
    private void startCrop(Uri selectedImage) {
        Uri dest = null;
        String croppedImagePath = activity.getExternalFilesDir(null).getPath() + "/croped_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        dest = Uri.fromFile(new File(croppedImagePath));

        CropImage.ActivityBuilder cropBuilder = null;
        if (cropSquare) {
            cropBuilder = CropImage.activity(selectedImage).setOutputUri(dest).setAspectRatio(1, 1)
                    .setGuidelines(CropImageView.Guidelines.ON);
            if (fragment == null) {
                cropBuilder.start(activity);
            } else {
                cropBuilder.start(activity, fragment);
            }
        } else {
            cropBuilder = CropImage.activity(selectedImage).setOutputUri(dest)
                    .setGuidelines(CropImageView.Guidelines.ON);
            if (fragment == null) {
                cropBuilder.start(activity);
            } else {
                cropBuilder.start(activity, fragment);
            }
        }
    }

    private void openCamera() {
        File image = createCameraFile();
        if (image == null) {
            Toast.makeText(activity, R.string.image_picker_image_file_create_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = Uri.fromFile(image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoURI = FileProvider.getUriForFile(activity, "com.ixlefen.v02.provider",
                    image);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        if (fragment != null) {
            fragment.startActivityForResult(takePictureIntent, 101);
        } else {
            activity.startActivityForResult(takePictureIntent, 101);
        }
    }

    /**
     * Only builds the path; the camera app creates the file when it writes the photo.
     */
    private File createCameraFile() {
        File image = null;
        cameraImagePath = activity.getExternalFilesDir(null).getPath() + "/camera_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        try {
            image = new File(cameraImagePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return image;
    }

    /**
     * Item 0 opens the camera and any other item opens the gallery. The rationale ids are stored
     * so that a re-check after a permission grant uses them.
     */
    public void showPickerDialog(final int cameraResId, final int galleryResId) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.image_picker_title);
        builder.setItems(R.array.image_picker_items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    cameraRationaleResId = cameraResId;
                    checkCameraPermissions();
                } else {
                    galleryRationaleResId = galleryResId;
                    checkGalleryPermissions();
                }
            }
        });
        builder.create().show();
    }


    /**
     * The owner must forward its results here; only successful results and the crop's error are
     * handled, and 203 is the crop result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                handleCropResult(resultCode, result);
                return;
            }

            // The camera result is found through the stored path because EXTRA_OUTPUT was set,
            // while the gallery result carries its Uri in the intent data; any other request code
            // is ignored.
            Uri resultUri = null;
            switch (requestCode) {
                case 101:
                    resultUri = Uri.fromFile(new File(cameraImagePath));
                    break;
                case 100:
                    resultUri = result.getData();
                    break;
                default:
                    return;
            }

            startCrop(resultUri);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void setCropSquare(boolean square) {
        cropSquare = square;
    }

    /**
     * Runs on the user's choice and again after a grant of code 103; it opens the camera directly
     * when the permission is already held.
     */
    @AfterPermissionGranted(cameraRequestCode)
    public void checkCameraPermissions() {
        if (EasyPermissions.hasPermissions(activity, cameraPermissions)) {
            openCamera();
        } else if (fragment != null) {
            EasyPermissions.requestPermissions(fragment, cameraRationaleResId > 0 ? activity.getString(cameraRationaleResId) : null,
                    cameraRequestCode, cameraPermissions);
        } else {
            EasyPermissions.requestPermissions(activity, cameraRationaleResId > 0 ? activity.getString(cameraRationaleResId) : null,
                    cameraRequestCode, cameraPermissions);
        }
    }

    /**
     * Same flow for the gallery with code 102 and the read-storage permission.
     */
    @AfterPermissionGranted(galleryRequestCode)
    public void checkGalleryPermissions() {
        if (EasyPermissions.hasPermissions(activity, storagePermissions)) {
            openGallery();
        } else if (fragment != null) {
            EasyPermissions.requestPermissions(fragment, galleryRationaleResId > 0 ? activity.getString(galleryRationaleResId) : null,
                    galleryRequestCode, storagePermissions);
        } else {
            EasyPermissions.requestPermissions(activity, galleryRationaleResId > 0 ? activity.getString(galleryRationaleResId) : null,
                    galleryRequestCode, storagePermissions);
        }
    }
}
