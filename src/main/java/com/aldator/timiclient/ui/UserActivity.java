/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday and account name.
 * onCreate wires the rows and registers a receiver that closes the screen on a matching broadcast,
 * and onResume refills the rows from UserSession's current user. Nickname, sex and account edits
 * open other activities, while the birthday is chosen in a dialog of three linked wheels and
 * submitted from this activity's click handler. An avatar goes from a camera or gallery result
 * through decoding, rotation and JPEG compression into savePhoto, which writes it locally, fetches
 * an upload token, uploads the bytes and then sends the resulting URL to the server.
 */
package com.aldator.timiclient.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.aldator.timiclient.AppConfig;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseQiniuToken;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.ArrayWheelAdapter;
import com.aldator.timiclient.ui.view.OnWheelChangedListener;
import com.aldator.timiclient.ui.view.SelectPicPopupWindow;
import com.aldator.timiclient.ui.view.UserCenterItemView;
import com.aldator.timiclient.ui.view.WheelView;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.lanbelio.util.FileProviderUtils;
import com.aldator.timiclient.utils.ImageUtils;
import com.aldator.timiclient.utils.LogUtils;
import com.aldator.timiclient.utils.QiniuUploader;
import com.aldator.timiclient.utils.RequestProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.functions.Func1;

/**
 * The NeedsPermission and OnNeverAskAgain methods below are reached through
 * UserActivityPermissions rather than called directly, so camera and gallery access run only after
 * those checks.
 */
@RuntimePermissions
public class UserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true in each onActivityResult call and read-and-cleared by
     * checkAndClearBackFromActivityResultFlag.
     */
    public boolean mBackFromActivityResult = false;
    // 生日
    private int year;
    private int month;
    /**
     * Starts null and becomes a yyyy-MM-dd string from createDate whenever a wheel changes;
     * setOriTime uses it to preselect the wheels and modify_birthday submits it.
     */
    private String birthday;
    /**
     * Backing arrays for the three wheels; getDate indexes them with each wheel's current item, so
     * they must stay the same arrays the adapters were built from.
     */
    private String[] yearArrayString = null;
    private String[] dayArrayString = null;
    private String[] monthArrayString = null;
    /**
     * Recreated on each avatar tap; its click listener dismisses it before acting.
     */
    private SelectPicPopupWindow menuWindow; //弹出框

    /**
     * Decoded avatar from savePhoto, rotated there if needed and compressed again inside the token
     * callback before upload.
     */
    private Bitmap bitmap;
    /**
     * Path of photo.jpg under AppConfig.imageDir; set by doTakePhoto so the camera result can be
     * found, and set again by savePhoto when it writes the same file.
     */
    private String imagePath;

    private ViewGroup mPortraitVg;
    private ImageView mPortraitIv;
    private UserCenterItemView nickNameView;
    private UserCenterItemView sexView;
    private UserCenterItemView birthdayView;
    private UserCenterItemView userIdView;

    private MyBroadcastReciver reciver;

    /**
     * Closes this screen when it receives the action registered in onCreate carrying a non-empty
     * author extra.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.abel.action.broadcast")) {
                if (intent.getStringExtra("author").length() > 0) {
                    finish();
                }
            }
        }
    }

    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人中心");
        setContentView(R.layout.activity_user);
        handler = new Handler();
        initView();
        IntentFilter bf = new IntentFilter();
        bf.addAction("cn.abel.action.broadcast");
        reciver = new MyBroadcastReciver();
        // Registered here for the activity's lifetime; onDestroy unregisters the same instance, so
        // the two must stay paired.
        registerReceiver(reciver, bf);
    }

    private void initView() {
        mPortraitVg = $(R.id.vg_portrait);
        mPortraitIv = $(R.id.iv_portrait);
        nickNameView = $(R.id.uc_nickname);
        sexView = $(R.id.uc_sex);
        birthdayView = $(R.id.uc_birthday);
        userIdView = $(R.id.uc_user_id);

        mPortraitVg.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        userIdView.setOnClickListener(this);

        // The avatar is loaded only here, not in onResume; the myself_pic drawable stands in until
        // the URL loads, and CircleCrop rounds it.
        ImageUtils.displayImage(mPortraitIv, UserSession.getInstance().getUserImgUrl(), R.drawable.myself_pic, new CircleCrop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling in onResume lets the rows show whatever UserSession holds when the user comes
        // back from the editing screens.
        updateUserViewsData(UserSession.getInstance().getCurrentUser());
    }

    private void updateUserViewsData(User user) {
        // An empty nickname shows as not set; sex 0 shows female, 1 male, and any other value not
        // set.
        nickNameView.setData(TextUtils.isEmpty(user.getNickname()) ? "未设置" : user.getNickname());
        sexView.setData(user.getSex() == 0 ? "女" : user.getSex() == 1 ? "男" : "未设置");
        birthdayView.setData(user.getBirthday());
        userIdView.setData(user.getName());
    }

    //检查并清除返回重新创建的标志位
    public boolean checkAndClearBackFromActivityResultFlag() {
        // Read-then-clear makes each return from an activity result report true once only.
        boolean result = mBackFromActivityResult;
        mBackFromActivityResult = false;
        return result;
    }

    /**
     * Besides the rows, this handles bt_ok_0: show_birthday passes this activity as a listener to
     * DialogUtils.showPromptDialog, and that button submits the chosen birthday.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_portrait:
                modifyAvatar();
                break;
            case R.id.uc_nickname:
                startActivity(new Intent(this, NickNameActivity.class));
                break;
            case R.id.uc_sex:
                startActivity(new Intent(this, SexActivity.class));
                break;
            case R.id.uc_birthday:
                show_birthday();
                break;
            case R.id.uc_user_id:
                // UserSession records whether the account name was already changed; if so only a
                // toast is shown and CountNameActivity is not opened.
                if (UserSession.getInstance().isUserNameChanged()) {
                    DialogUtils.showToast(this, "账号只能修改一次");
                } else {
                    startActivity(new Intent(this, CountNameActivity.class));
                }
                break;
            case R.id.bt_ok_0:
                modify_birthday();
                break;
            default:
                break;
        }
    }

    //修改图像
    protected void modifyAvatar() {
        menuWindow = new SelectPicPopupWindow(this, new View.OnClickListener() {
            @Override public void onClick(View v) {
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.btn_take_photo:
                        // Both choices go through UserActivityPermissions, which leads to
                        // doTakePhoto or doPickPhotoFromGallery depending on the button.
                        UserActivityPermissions.takePhotoWithCheck(UserActivity.this);
                        break;
                    case R.id.btn_pick_photo:
                        UserActivityPermissions.pickPhotoWithCheck(UserActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }, 0, null);
        // Anchored to the bottom centre of the R.id.container view with no offset.
        menuWindow.showAtLocation(this.<View>findViewById(R.id.container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void show_birthday() {

        View view = View.inflate(this, R.layout.modify_date_dialog, null);
        final WheelView yearWheelView = (WheelView) view.findViewById(R.id.time_year);
        final WheelView monthWheelView = (WheelView) view.findViewById(R.id.time_month);
        final WheelView dayWheelView = (WheelView) view.findViewById(R.id.time_day);
        yearWheelView.setVisibleItems(3);
        monthWheelView.setVisibleItems(3);
        dayWheelView.setVisibleItems(3);
        // The year wheel lists 101 years ending at the current one: if the current year is Y,
        // entries run from Y-100 to Y.
        int MINYEAR = Calendar.getInstance().get(Calendar.YEAR) - 100;
        yearArrayString = getYEARArray(MINYEAR, 101);
        // getDayArray is reused for months, giving the strings 1 to 12.
        monthArrayString = getDayArray(12);
        yearWheelView.setAdapter(new ArrayWheelAdapter<String>(0, yearArrayString));
        monthWheelView.setAdapter(new ArrayWheelAdapter<String>(1, monthArrayString));
        yearWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Changing the year rebuilds the day list from the selected year and month, so
                // February gets 29 entries in a leap year and 28 otherwise.
                year = Integer.parseInt(yearArrayString[yearWheelView.getCurrentItem()]);
                month = Integer.parseInt(monthArrayString[monthWheelView.getCurrentItem()]);
                dayArrayString = getDayArray(getDay(year, month));
                dayWheelView.setAdapter(new ArrayWheelAdapter<String>(2, dayArrayString));
                // Keeps the day index inside a shorter list: with day 31 selected (index 30) and a
                // switch to a 30-day month, the index becomes 29.
                if (dayWheelView.getCurrentItem() >= dayArrayString.length) {
                    dayWheelView.setCurrentItem(dayArrayString.length - 1);
                }
                birthday = getDate(yearWheelView, monthWheelView, dayWheelView);
            }
        });
        monthWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same rebuild as the year listener, since a month change alters the number of
                // days as well.
                year = Integer.parseInt(yearArrayString[yearWheelView.getCurrentItem()]);
                month = Integer.parseInt(monthArrayString[monthWheelView.getCurrentItem()]);
                dayArrayString = getDayArray(getDay(year, month));
                dayWheelView.setAdapter(new ArrayWheelAdapter<String>(2, dayArrayString));
                if (dayWheelView.getCurrentItem() >= dayArrayString.length) {
                    dayWheelView.setCurrentItem(dayArrayString.length - 1);
                }
                birthday = getDate(yearWheelView, monthWheelView, dayWheelView);
            }
        });
        dayWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A day change only reformats the birthday; the lists stay as they are.
                birthday = getDate(yearWheelView, monthWheelView, dayWheelView);
            }
        });
        // Preselects the wheels before the dialog is shown, which also builds the first day list
        // that getDate depends on.
        setOriTime(yearWheelView, monthWheelView, dayWheelView);
        DialogUtils.showPromptDialog(this, this, view, getString(R.string.select_date));
    }

    /**
     * Submits the birthday to the server with a progress dialog; on success the session value is
     * updated and listeners notified through ChangeNotifier.
     */
    private void modify_birthday() {
        // 网络提交生日
        new RequestProgressDialog<ResponseBase>(BillApiClient.getInstance().setBirthday(UserSession.getInstance()
                .getUserId(), birthday), new EmptyResultSubscriber<ResponseBase>() {
            @Override
            public void onSuccess(ResponseBase o) {
                super.onSuccess(o);
                UserSession.getInstance().setUserBirthday(birthday);
                ChangeNotifier.getInstance().notifyUserChange();
            }
        }, this, "请稍后...", "修改成功", "修改失败");

        // 本地提交
        if (!TextUtils.isEmpty(birthday)) {
            // Besides the request, the session and the row are updated right away when birthday is
            // non-empty, without waiting for the server; onSuccess then sets the same value again.
            UserSession.getInstance().setUserBirthday(birthday);
            ChangeNotifier.getInstance().notifyUserChange();
            birthdayView.setData(birthday);
        }

        // The dialog closes as soon as the request has been started, not when it finishes.
        DialogUtils.dismissPromptDialog();
    }

    /**
     * Returns length consecutive year strings starting at start, e.g. (10, 3) gives 10, 11, 12.
     */
    public String[] getYEARArray(int start, int length) {
        String[] yearArray = new String[length];
        for (int i = 0; i < length; i++) {
            yearArray[i] = "" + (start + i);
        }
        return yearArray;
    }

    /**
     * Returns 1-based number strings, e.g. length 3 gives 1, 2, 3; used for both months and days.
     */
    public String[] getDayArray(int length) {
        String[] dayArray = new String[length];
        for (int i = 0; i < length; i++) {
            dayArray[i] = "" + (i + 1);
        }
        return dayArray;
    }

    /**
     * Days in a month by the Gregorian leap rule: 2400 is divisible by 400 so February has 29,
     * while 2100 is divisible by 100 but not 400 so it has 28. Months 4, 6, 9, 11 and any value
     * outside 1 to 12 fall to the default of 30.
     */
    public int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            flag = true;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if (flag) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            default:
                break;
        }
        return day;
    }

    public String getDate(WheelView year, WheelView month, WheelView day) {
        // Requires dayArrayString to be built already; setOriTime does that before any listener
        // can call this.
        return createDate(yearArrayString[year.getCurrentItem()], monthArrayString[month.getCurrentItem()], dayArrayString[day.getCurrentItem()]);
    }

    /**
     * Zero-pads single-digit month and day, e.g. 1990, 3, 7 gives 1990-03-07.
     */
    public String createDate(String yearData, String monthData, String dayData) {
        if (monthData.length() == 1) {
            monthData = "0" + monthData;
        }
        if (dayData.length() == 1) {
            dayData = "0" + dayData;
        }
        return yearData + "-" + monthData + "-" + dayData;
    }

    /**
     * Moves the wheels to the stored birthday, or to today when none is stored, and builds the day
     * adapter for that month.
     */
    public void setOriTime(WheelView year, WheelView month, WheelView day) {
        LogUtils.log("birthday" + birthday);
        if (!TextUtils.isEmpty(birthday)) {
            // Expects the yyyy-MM-dd form from createDate; one leading zero is stripped from month
            // and day so 03 matches the entry 3.
            String[] datas = birthday.split("-");
            String m = datas[1];
            String d = datas[2];
            if (m.startsWith("0")) {
                m = m.substring(1);
            }
            if (d.startsWith("0")) {
                d = d.substring(1);
            }
            year.setCurrentItem(getNumData(datas[0], yearArrayString));
            month.setCurrentItem(getNumData(m, monthArrayString));
            dayArrayString = getDayArray(getDay(this.year, this.month));
            day.setAdapter(new ArrayWheelAdapter<String>(2, dayArrayString));
            day.setCurrentItem(getNumData(d, dayArrayString));
        } else {
            // With no birthday the wheels start on today's year, month (Calendar months are
            // 0-based, hence the +1) and day.
            Calendar calendar = Calendar.getInstance();
            year.setCurrentItem(getNumData(calendar.get(Calendar.YEAR) + "", yearArrayString));
            month.setCurrentItem(getNumData((calendar.get(Calendar.MONTH) + 1) + "", monthArrayString));
            dayArrayString = getDayArray(getDay(this.year, this.month));
            day.setAdapter(new ArrayWheelAdapter<String>(2, dayArrayString));
            day.setCurrentItem(getNumData(calendar.get(Calendar.DAY_OF_MONTH) + "", dayArrayString));
        }
    }

    /**
     * Linear search for an exact string match; a value not in the array gives position 0, so the
     * first entry is selected.
     */
    public int getNumData(String num, String[] data) {
        int position = 0;
        for (int i = 0; i < data.length; i++) {
            if (num.equals(data[i])) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Needs camera and storage access; the camera writes straight to photo.jpg through a Uri from
     * FileProviderUtils, and request code 53 is what onActivityResult checks for this result.
     */
    @NeedsPermission({ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    protected void doTakePhoto() {
        // 调用相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(AppConfig.imageDir + "photo.jpg");
        // Creates the image directory first so the camera has somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        imagePath = file.getAbsolutePath();
        intent.putExtra("orientation", 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.fromFile(this, file));
        startActivityForResult(intent, 53);
        // TimiApplication.isBlockSplash is set before leaving for the camera app, as in the
        // gallery path.
        TimiApplication.isBlockSplash = true;
    }

    /**
     * Opens any image picker for image files; request code 54 marks the result in
     * onActivityResult.
     */
    @NeedsPermission({ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    protected void doPickPhotoFromGallery() {
        // 从相册选择图片
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, 54);
        TimiApplication.isBlockSplash = true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before any branch, so the flag is raised even when no image comes back.
        mBackFromActivityResult = true;
        // 选择系统图片
        if (requestCode == 54 && data != null) {
            // The gallery result arrives as a content Uri and is decoded by the Uri overload of
            // savePic.
            savePic(data.getData());
        }
        // sd卡中读取\拍照
        if (resultCode == RESULT_OK && requestCode == 53) {
            LogUtils.log("data-------------" + data);
            File file = new File(imagePath);
            if (file.exists()) {
                savePic(file.getAbsolutePath());
            } else if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Object obj = extras.get("data");
                    if (obj != null) {
                        Bitmap bitmap = (Bitmap) obj;
                        if (bitmap != null) {
                            byte[] datas = ImageUtils.compressToJpegBytes(bitmap);
                            savePhoto(datas);
                        }
                    }
                }
            }
        }
    }

    // 保存图片到SD卡中
    public static boolean saveImage(Bitmap bitmap, String filePath) {
        // Returns true only when compressing and closing the stream finish without an exception;
        // any failure is printed and gives false.
        boolean flag = false;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath, false));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * inSampleSize 4 decodes a quarter of the width and height, e.g. 4000x3000 becomes 1000x750.
     * The image is rotated by its EXIF angle, or copied at the same size when there is none, then
     * both bitmaps are recycled after JPEG compression.
     */
    private void savePic(String filePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);//加载到内存，此时是个缩小的图片
        Bitmap bitmap2 = null;
        int roteimg = ImageUtils.getExifRotation(filePath);
        if (roteimg != 0) {//有旋转角度,根据角度返回图像
            Matrix matrix = new Matrix();
            matrix.postRotate(roteimg);
            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {//不旋转图片
            bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        if (bitmap2 != null) {
            byte[] datas = ImageUtils.compressToJpegBytes(bitmap2);
            bitmap.recycle();
            bitmap2.recycle();
            savePhoto(datas);
        }
    }

    /**
     * Decoded with a 720 by 1280 bound through ImageUtils; a null result is only logged, so
     * nothing is uploaded.
     */
    private void savePic(Uri uri) {
        int width = 720;
        int height = 1280;
        Bitmap bitmap = ImageUtils.decodeBitmapFromUri(this, uri, width, height);
        if (bitmap == null)
            LogUtils.log("bitmap is null" + bitmap);
        else {
            byte[] datas = ImageUtils.compressToJpegBytes(bitmap);
            savePhoto(datas);
        }
    }

    /**
     * Writes the JPEG bytes to photo.jpg, replacing any earlier file, and keeps a decoded copy in
     * the bitmap field for upload.
     */
    @SuppressWarnings("deprecation")
    private void savePhoto(byte[] data) {
        if (data != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                File file = new File(AppConfig.imageDir + "photo.jpg");
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                imagePath = file.getAbsolutePath();
                FileOutputStream out = new FileOutputStream(new File(imagePath));
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
                // Orientation is read from the file just written; any non-zero angle replaces
                // bitmap with a rotated copy.
                int degree = readPictureDegree(imagePath);
                if (Math.abs(degree) > 0) { //旋转图片
                    bitmap = rotaingImageView(degree, bitmap);
                }

                final UploadManager uploadManager = QiniuUploader.getUploadManager();
                // The token request is mapped into the upload itself: when a token arrives, the
                // bitmap is compressed and put under a key from generateKey(1).
                Observable<String> observable = BillApiClient.getInstance().getQiniuToken(UserSession.getInstance()
                        .getUserId()).map(new Func1<ResponseQiniuToken, String>() {
                    @Override public String call(ResponseQiniuToken token) {
                        String uploadToken = token.token;
                        byte[] uploadData = ImageUtils.compressToJpegBytes(bitmap);
                        // The upload key comes from generateKey(1). Only when info.isOK() is the
                        // resulting URL sent with setImgUrl; any other upload outcome ends here
                        // with nothing shown.
                        uploadManager.put(uploadData, QiniuUploader.generateKey(1), uploadToken, new UpCompletionHandler() {
                            @Override public void complete(final String key, ResponseInfo info, JSONObject response) {
                                if (info.isOK()) {
                                    // The public URL is the base from the app.cdn.url system
                                    // property, or its default when unset, followed by the upload
                                    // key.
                                    final String imageUrl = System.getProperty("app.cdn.url", "https://cdn.example/") + key;  //图片的完整路径
                                    // 网络提交图像
                                    new RequestProgressDialog<ResponseBase>(BillApiClient.getInstance()
                                            .setImgUrl(UserSession.getInstance()
                                                    .getUserId(), imageUrl), new EmptyResultSubscriber<ResponseBase>() {
                                        @Override
                                        public void onSuccess(ResponseBase o) {
                                            super.onSuccess(o);
                                            // Only after the server accepts the URL are the
                                            // portrait, the session's image URL, the customer
                                            // service data and the change listeners updated.
                                            ImageUtils.displayImage(mPortraitIv, imageUrl, new CircleCrop());
                                            UserSession.getInstance().setUserImgUrl(imageUrl);
                                            CustServiceHelper.getInstance().refreshService();
                                            ChangeNotifier.getInstance().notifyUserChange();
                                        }
                                    }, UserActivity.this, "正在上传...", "头像上传成功", "上传失败");
                                }
                            }
                        }, null);
                        // The mapped value is null; the outer subscriber below is an
                        // EmptyResultSubscriber.
                        return null;
                    }
                });
                // This dialog is given the token observable with empty success and failure texts;
                // the second dialog inside the upload callback shows the upload messages.
                new RequestProgressDialog<>(observable, new EmptyResultSubscriber(), this, "正在上传...", "", "");
            } catch (Exception e) {
                // A failure writing the file or setting up the request is printed and the avatar
                // stays unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取照片exif信息中的旋转角度
     *
     * @param path 照片路径
     * @return角度
     */
    @SuppressWarnings("deprecation")
    public static int readPictureDegree(String path) {
        // Only the three rotate orientations map to an angle; normal, mirrored or missing tags and
        // an IOException all give 0.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            LogUtils.log("--------" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 按角度旋转图片
     *
     * @param angle 旋转角度
     * @return 旋转后的bitmap
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Returns a new filtered bitmap of the rotated source; the source is not recycled here.
        matrix.postRotate(angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(reciver);
    }

    /**
     * Convenience launcher that starts this activity from any Context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, UserActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results so UserActivityPermissions can run the pending photo action or the
        // never-ask handlers.
        UserActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Shown when camera or storage access was refused with never ask again, pointing the user to
     * the settings for camera and storage.
     */
    @OnNeverAskAgain({ Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    void showNeverAskAgain() {
        DialogUtils.showPermissionSettingDialog(this, "相机、读写手机存储");
    }

    /**
     * Storage-only variant for the gallery path, naming only storage access.
     */
    @OnNeverAskAgain({ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE })
    void showNeverAskAgain1() {
        DialogUtils.showPermissionSettingDialog(this, "读写手机存储");
    }
}
