/*
 * Lets the user edit a text remark for an item and attach one picture, then hands both back to the
 * screen that opened it. A caller starts it with invoke4Result, passing the creation time, remark
 * and image path as extras. A text watcher keeps mRemark and the character counter in step with
 * the edit box. Pictures come from the camera, the album or the photo detail screen; camera and
 * album pictures are decoded, rotated upright, saved as a new JPEG under the image directory and
 * then shown through setImage. Camera and album access go through ItemRemarkPermissions, which
 * calls the permission-annotated methods here. Confirm returns the remark and image path with
 * result code 100.
 */
package com.aldator.timiclient.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.R;
import com.aldator.timiclient.ui.view.SelectPicDialog;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.lanbelio.util.FileProviderUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ItemRemarkActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Confirm is refused above this length, and the counter turns red.
     */
    private static final int MAX_LENGTH_OF_REMARK = 100;
    private static final String CREATE_TIME = "CREATE_TIME";
    public static final String REMARK = "REMARK";
    public static final String IMG_PATH = "IMG_PATH";
    public static final String IMG_BASE_PATH = AppConfig.imageDir;
    /**
     * Fixed scratch file that the camera app writes into. It is deleted before each capture, so a
     * file found here afterwards comes from the latest capture.
     */
    public static final String IMG_FROM_CAMERA = IMG_BASE_PATH + "/temp/.nomedia/imgFromCamera.jpg";
    public static final int REQUEST_TO_ALBUM = 240;
    public static final int REQUEST_TO_CAMERA = 241;
    public static final int REQUEST_TO_PHOTO_DETAIL = 242;
    private TextView mTimeTv;
    private TextView mRemarkLimitTv;
    private EditText mRemarkEt;
    private TextView mConfirmTv;
    private ImageView mBackIv;
    private ImageView mPicIv;

    private long mCreateTime;
    private String mRemark;
    private String mImgPath;
    private boolean mBackFromActivityResult = false;

    public static void invoke4Result(Activity activity, int requestCode, long createTime, String remark, String imgPath){
        Intent intent = new Intent(activity, ItemRemarkActivity.class);
        intent.putExtra(CREATE_TIME, createTime);
        intent.putExtra(REMARK, remark);
        intent.putExtra(IMG_PATH, imgPath);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.in_from_top, R.anim.stay_300);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_to_top);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate. The creation time falls back to 0 when the
        // caller did not pass one.
        mCreateTime = getIntent().getLongExtra(CREATE_TIME, 0);
        mRemark = getIntent().getStringExtra(REMARK);
        mImgPath = getIntent().getStringExtra(IMG_PATH);
        // Calling setText in onResume runs the watcher below, which reassigns mRemark and
        // refreshes the counter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_remark);

        mTimeTv = $(R.id.tv_time);
        mRemarkLimitTv = $(R.id.tv_remark_limit);
        mRemarkEt = $(R.id.et_remark);
        mConfirmTv = $(R.id.tv_confirm);
        mBackIv = $(R.id.iv_back);
        mPicIv = $(R.id.iv_pic);

        mConfirmTv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mPicIv.setOnClickListener(this);

        mRemarkEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mRemark is the single copy of the edited text; confirm and onResume both read
                // it.
                mRemark = s.toString();
                // Shows used and maximum characters; for example, 37 characters gives "37/100".
                String remarkLimitContent = String.format("%d/%d", mRemark.length(), MAX_LENGTH_OF_REMARK);
                mRemarkLimitTv.setText(remarkLimitContent);
                if(mRemark.length() > MAX_LENGTH_OF_REMARK){
                    mRemarkLimitTv.setTextColor(getResources().getColor(R.color.tomato));
                } else {
                    mRemarkLimitTv.setTextColor(getResources().getColor(R.color.color_999));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Formats the creation time as year, month and day with Chinese unit characters.
        String createTime = DateUtils.formatTime(mCreateTime, "yyyy年MM月dd日");

        mTimeTv.setText(createTime);
        // onResume runs again after each picker or detail screen returns, so the box is refilled
        // from mRemark, which the watcher has kept current.
        mRemarkEt.setText(mRemark);
        if(!TextUtils.isEmpty(mRemark)){
            // Puts the cursor at the end of existing text rather than at the start.
            mRemarkEt.setSelection(mRemark.length());
        }
        showInputBoard();
        // Shows the image again; after a pick, onActivityResult has already replaced mImgPath.
        setImage(mImgPath);
    }

    /**
     * Keeps mImgPath in step with what is shown, so a tap on the picture knows whether an image is
     * attached.
     */
    public void setImage(final String imgPath){
        mImgPath = imgPath;
        // Shows the remark_camera drawable as the placeholder and crops the picture to a circle.
        ImageUtils.displayImage(mPicIv, imgPath, R.drawable.remark_camera, new CircleCrop());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_pic:
                // With no image attached, a tap offers camera or album; with one attached, it
                // opens the detail screen instead.
                if(TextUtils.isEmpty(mImgPath)){
                    showSelectPicDialog();
                } else {
                    showPhotoDetail();
                }
                break;
            case R.id.tv_confirm:
                Intent data = new Intent();
                // For example, 101 characters shows a toast and keeps the screen open without
                // setting a result.
                if(mRemark.length() > MAX_LENGTH_OF_REMARK){
                    toast("备注最大长度为" + MAX_LENGTH_OF_REMARK);
                    break;
                }
                data.putExtra(REMARK, mRemark);
                data.putExtra(IMG_PATH, mImgPath);
                // The result code is 100, not RESULT_OK, so callers must test for 100.
                setResult(100, data);
                finish();
                break;
        }
    }

    private void showPhotoDetail() {
        PhotoDetailActivity.invoke4Result(this, REQUEST_TO_PHOTO_DETAIL, mImgPath);
    }

    private void showSelectPicDialog() {
        final SelectPicDialog dialog = new SelectPicDialog(this);
        dialog.setEventListener(new SelectPicDialog.EventListener() {
            @Override
            public void onTakePhotoFromAlbum() {
                ItemRemarkPermissions.getImageFromAlbumWithCheck(ItemRemarkActivity.this);
            }

            @Override
            public void onTakePhotoFromCamera() {
                String status = Environment.getExternalStorageState();
                // The camera is offered only when external storage is mounted; otherwise a "no SD
                // card" toast is shown.
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    ItemRemarkPermissions.getImageFromCameraWithCheck(ItemRemarkActivity.this);
                } else {
                    DialogUtils.showToast(ItemRemarkActivity.this, "没有SD卡");
                }
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The keyboard comes back whenever the picker dialog closes, whether or not a
                // picture was chosen.
                showInputBoard();
            }
        });
        dialog.show(false);
    }

    /**
     * 从相机获取图片
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void getImageFromCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        final File file = new File(IMG_FROM_CAMERA);
        Uri uri = FileProviderUtils.fromFile(this, file);
        // Creates the scratch file's folder so the camera app has somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Removes any earlier capture, so the exists check in onActivityResult cannot pick up a
        // stale photo.
        if (file.exists()) {
            file.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent, REQUEST_TO_CAMERA);
    }

    /**
     * 从相册中获取照片
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void getImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_TO_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is set for every request, whatever the result code, and is read back once through
        // checkAndClearBackFromActivityResultFlag.
        mBackFromActivityResult = true;
        if (requestCode == REQUEST_TO_CAMERA) {
            // 获取拍摄图片
            final File file = new File(IMG_FROM_CAMERA);
            if (file.exists()) {
                int exifRotation = ImageUtils.getExifRotation(IMG_FROM_CAMERA);
                // The EXIF rotation is read before decoding, and the decoded bitmap is turned to
                // match. 1000 and 1000 are passed to ImageUtils as the decode bounds.
                Bitmap bitmap = ImageUtils.decodeBitmapFromPath(IMG_FROM_CAMERA, 1000, 1000);
                if (bitmap != null) {
                    if(exifRotation != 0){
                        bitmap = ImageUtils.rotateBitmap(bitmap, exifRotation);
                    }
                    // A millisecond timestamp names each saved copy, so 1234567890123 gives
                    // "1234567890123.jpg" and the fixed scratch file can be reused.
                    String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                    String targetPath = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH, fileName, bitmap);
                    // The bitmap is recycled once it has been written out; nothing later in this
                    // method reads it.
                    bitmap.recycle();
                    setImage(targetPath);
                    // Only a saved copy is announced to the media scanner, so it shows up in the
                    // gallery.
                    if (targetPath != null) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(new File(targetPath));
                        intent.setData(uri);
                        sendBroadcast(intent);
                    }
                }
            }
        } else if (requestCode == REQUEST_TO_ALBUM) {
            // data is null when the user backs out of the picker, and the current image is then
            // kept.
            if (data != null) {
                Uri uri = data.getData();
                // Any failure while resolving or decoding the album picture is printed and
                // dropped, and the current image is kept.
                try {
                    String filePath = ImageUtils.getPathFromUri(this, uri);
                    if (filePath != null) {
                        int exifRotation = ImageUtils.getExifRotation(filePath);
                        Bitmap bitmap = ImageUtils.decodeBitmapFromPath(filePath, 1000, 1000);
                        if (bitmap != null) {
                            if(exifRotation != 0){
                                bitmap = ImageUtils.rotateBitmap(bitmap, exifRotation);
                            }
                            String fileName = Calendar.getInstance().getTimeInMillis() + ".jpg";
                            String targetPath = ImageUtils.saveBitmapAsJpeg(IMG_BASE_PATH, fileName, bitmap);
                            bitmap.recycle();
                            setImage(targetPath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(requestCode == REQUEST_TO_PHOTO_DETAIL){
            if(data != null){
                // The detail screen sends back the path to use under the "result" extra.
                setImage(data.getStringExtra("result"));
            }
        }
    }

    /**
     * Read-and-reset: returns true once after any onActivityResult, then false until the next one.
     */
    public boolean checkAndClearBackFromActivityResultFlag() {
        boolean returnFlag = mBackFromActivityResult;
        mBackFromActivityResult = false;
        return returnFlag;
    }

    private void showInputBoard(){
        // Posted with a 500 ms delay on the view, so focus and the keyboard request run on the UI
        // thread after the pending layout or transition.
        mRemarkEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRemarkEt.setFocusable(true);
                mRemarkEt.setFocusableInTouchMode(true);
                mRemarkEt.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) mRemarkEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(mRemarkEt, 0);
            }
        }, 500);
    }

    // NOTE: delegate the permission handling to the dispatcher
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission helper decides whether to run getImageFromCamera, getImageFromAlbum or
        // one of the never-ask-again handlers.
        ItemRemarkPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Runs when camera and storage permission were permanently denied during the camera path.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain() {
        DialogUtils.showPermissionSettingDialog(this, "相机、读写手机存储");
    }

    /**
     * Runs when storage permission was permanently denied during the album path.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAskAgain1() {
        DialogUtils.showPermissionSettingDialog(this, "读写手机存储");
    }

    @Override
    public <T extends View> T $(@IdRes int id) {
        return findViewById(id);
    }
}
