/*
 * Shows one image and lets the user replace it from the album or camera, delete it, or confirm it,
 * handing the chosen path back to the caller as the activity result. Replacing starts from
 * SelectPicDialog and goes through PhotoDetailPermissions' check calls for the @NeedsPermission
 * methods that launch the picker or camera. The picked image comes back in onActivityResult, where
 * it is decoded, turned by its EXIF rotation, saved as a new JPEG under AppConfig.imageDir and
 * shown through setImage. mImgPath is the state all of these share, and confirm returns it.
 */
package com.aldator.timiclient.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.SelectPicDialog;
import com.aldator.timiclient.utils.DialogUtils;
import com.lanbelio.util.FileProviderUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String IMAGE_PATH = "IMAGE_PATH";
	
	public static final int REQUEST_TO_ALBUM = 240;
	
	public static final int REQUEST_TO_CAMERA = 241;
			
	/**
	 * Path of the image shown now; null after delete. Confirm returns this value as the "result"
	 * extra.
	 */
	public String mImgPath;
	
	private Button mReplaceBtn;
	
	private Button mConfirmBtn;
	
	private ImageView mPhotoDetailIv;
	
	public static final String IMG_BASE_PATH = AppConfig.imageDir;
	
	/**
	 * Fixed file the camera writes to; each capture reuses it, and the processed copy is saved
	 * under a new name in IMG_BASE_PATH.
	 */
	public static final String IMG_FROM_CAMERA = IMG_BASE_PATH
		+ "/temp/.nomedia/imgFromCamera.jpg";
		
	/**
	 * Set on every return to onActivityResult and cleared by
	 * checkAndClearBackFromActivityResultFlag, so it reads true once.
	 */
	private boolean mBackFromActivityResult = false;
	
	public static void invoke4Result(Activity activity, int requestCode, String imgPath) {
		Intent intent = new Intent();
		intent.putExtra(IMAGE_PATH, imgPath);
		intent.setClass(activity, PhotoDetailActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_detail);
		initView();
		setImage(getIntent().getStringExtra(IMAGE_PATH));
	}
	
	private void initView() {
		mReplaceBtn = (Button) findViewById(R.id.btn_replace);
		mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
		mPhotoDetailIv = (ImageView) findViewById(R.id.iv_photodetail);
		
		mReplaceBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mPhotoDetailIv.setOnClickListener(this);
	}
	
	public void setImage(String strUrl) {
		mImgPath = strUrl;
		ImageUtils.displayImage(mPhotoDetailIv, mImgPath);
	}
	
	/**
	 * Returns true once per return from another activity: after a camera return the first call
	 * gives true and clears the flag, and a second call gives false.
	 */
	public boolean checkAndClearBackFromActivityResultFlag() {
		if (mBackFromActivityResult) {
			mBackFromActivityResult = false;
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The image view also uses this listener, but its id has no case, so tapping the
			// picture does nothing here.
			case R.id.btn_replace: {
				showSelectPicDialog();
				break;
			}
			case R.id.btn_confirm: {
				Intent intent = new Intent();
				intent.putExtra("result", mImgPath);
				// Result code 100 with the "result" extra; a caller must test for 100, not
				// RESULT_OK.
				setResult(100, intent);
				finish();
				break;
			}
		}
	}
	
	public void showSelectPicDialog() {
		SelectPicDialog dialog = new SelectPicDialog(this);
		dialog.setEventListener(new SelectPicDialog.EventListener() {
			@Override
			public void onTakePhotoFromAlbum() {
				PhotoDetailPermissions.getImageFromAlbumWithCheck(PhotoDetailActivity.this);
			}
			
			@Override
			public void onTakePhotoFromCamera() {
				PhotoDetailPermissions.getImageFromCameraWithCheck(PhotoDetailActivity.this);
			}
			
			@Override
			public void onDelete() {
				// Delete clears the path and then runs confirm, so the caller gets result 100 with
				// a null "result" extra.
				PhotoDetailActivity.this.setImage(null);
				PhotoDetailActivity.this.onClick(mConfirmBtn);
			}
			
			@Override
			public void onCancel() {
			
			}
		});
		dialog.show(true);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Set before the request code is looked at, so any return, a cancelled one included,
		// raises the flag.
		mBackFromActivityResult = true;
		
		// resultCode is not checked. The camera branch relies on the file existing, and
		// getImageFromCamera deletes any old file before launching.
		if (requestCode == REQUEST_TO_CAMERA) {
			File fileFromCamera = new File(IMG_FROM_CAMERA);
			if (fileFromCamera.exists()) {
				int rotate = ImageUtils.getExifRotation(IMG_FROM_CAMERA);
				Bitmap bitmap = ImageUtils.decodeBitmapFromPath(IMG_FROM_CAMERA, 1000, 1000);
                if (bitmap != null) {
                    if (rotate != 0) {
                        bitmap = ImageUtils.rotateBitmap(bitmap, rotate);
                    }
                    // Named by the current time in milliseconds, so each processed image gets a
                    // new file instead of overwriting the last one.
                    String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                    String imgUrl = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH, fileName, bitmap);
					bitmap.recycle();
					// Runs even when saving returned null, which clears the image shown.
					setImage(imgUrl);
                    if (imgUrl != null) {
                        Intent localintent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(imgUrl);
                        Uri uri = Uri.fromFile(file);
                        localintent.setData(uri);
                        sendBroadcast(localintent);
                    }
                }
			}
		} else if (requestCode == REQUEST_TO_ALBUM) {
			// data is null when the picker returns without a choice, and then the current image
			// stays.
			if (data != null) {
				Uri uri = data.getData();
				try {
					String path = ImageUtils.getPathFromUri(this, uri);
					if (path != null) {
						int rotate = ImageUtils.getExifRotation(path);
						Bitmap bitmap = ImageUtils.decodeBitmapFromPath(path, 1000, 1000);
                        if (bitmap != null) {
                            if (rotate != 0) {
                                bitmap = ImageUtils.rotateBitmap(bitmap, rotate);
                            }
                            String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                            String imgUrl = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH, fileName, bitmap);
                            bitmap.recycle();
                            setImage(imgUrl);
                        }
					}
				} catch (Exception e) {
					// Any failure while resolving or decoding the album image is printed and
					// dropped; the previous image stays.
					e.printStackTrace();
				}
			}
			
			
		}
	}
	
	@NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	protected void getImageFromCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		File file = new File(IMG_FROM_CAMERA);
		Uri uriForFile = FileProviderUtils.fromFile(this, file);
		
		File parentDir = file.getParentFile();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}
		// With the old capture removed, the file exists on return only if the camera wrote a new
		// one.
		if (file.exists()) {
			file.delete();
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
		cameraIntent.putExtra("orientation", 0);
		startActivityForResult(cameraIntent, REQUEST_TO_CAMERA);
	}
	
	@NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TO_ALBUM);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to PhotoDetailPermissions, the same helper the dialog callbacks
        // go through.
        PhotoDetailPermissions.handlePermissionResult(PhotoDetailActivity.this, requestCode, grantResults);
	}

    /**
     * Runs when camera or storage access was denied for good; the dialog names the permissions
     * needed.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
        DialogUtils.showPermissionSettingDialog(PhotoDetailActivity.this, "相机、读写手机存储");
    }

    /**
     * Its permission set matches getImageFromAlbum's, as the one above matches
     * getImageFromCamera's.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain1() {
        DialogUtils.showPermissionSettingDialog(PhotoDetailActivity.this, "读写手机存储");
    }

}
