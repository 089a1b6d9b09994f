/*
 * Builds the personal-center settings screen. It binds the row views, attaches a click handler to
 * each in onCreate, and redraws the user-dependent parts in refresh, which runs on every resume
 * and after each action that changes stored state. Most handlers first pass through needLogin,
 * which sends a logged-out user to the login screen instead. State lives in the UserSession
 * singleton rather than in the activity: handlers write to it and then call refresh to show the
 * change. Book export needs storage permission, which is routed through StoragePermissionHelper
 * into getFileFilePair; that method fills mgbkUtf8, the file pair the export request sends.
 */
package com.aldator.timiclient.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.lanbelio.trace.Track;
import com.lanbelio.update.UpdateUtils;
import com.aldator.socialkit.SocialKitFacade;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.credit.myCredit.MyCreditActivity;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.network.model.ResponseExportBookItem;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.CardStoreService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.WithdrawActivity;
import com.aldator.timiclient.ui.AboutActivity;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.UserActivity;
import com.aldator.timiclient.ui.view.InputDialog;
import com.aldator.timiclient.ui.view.SettingsItemView;
import com.aldator.timiclient.ui.view.ShareDialog;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ExportBillBookUtils;
import com.aldator.timiclient.utils.ImageUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 个人中心页面
 */
@RuntimePermissions
public class MyCenterActivity extends BaseActivity {

    @BindView(R.id.vg_user)
    ViewGroup mUserVg;
    @BindView(R.id.iv_portrait)
    ImageView mPortraitIv;
    @BindView(R.id.tv_username)
    TextView mUsernameTv;
    @BindView(R.id.tv_user_phone)
    TextView mUserPhoneTv;

    @BindView(R.id.siv_credit)
    SettingsItemView mCreditSiv;
    @BindView(R.id.siv_account)
    SettingsItemView mAccountSiv;
    @BindView(R.id.vg_account_notify)
    ViewGroup mAccountNotifyVg;
    @BindView(R.id.tv_accounting_notification_time)
    TextView mAccountingNotifyTime;
    @BindView(R.id.cb_accounting_notification)
    CheckBox mAccountingNotifyCb;
    @BindView(R.id.siv_export)
    SettingsItemView mExportSiv;
    @BindView(R.id.ll_sync)
    ViewGroup mSyncVg;
    @BindView(R.id.tv_last_sync_time)
    TextView mLastSyncTimeTv;
    @BindView(R.id.siv_update)
    SettingsItemView mUpdateSiv;

    @BindView(R.id.siv_share)
    SettingsItemView mShareSiv;
    @BindView(R.id.siv_feedback)
    SettingsItemView mFeedbackSiv;
    @BindView(R.id.siv_about)
    SettingsItemView mAboutSiv;
    @BindView(R.id.tv_logout)
    TextView mLogoutTv;
    /**
     * File pair from ExportBillBookUtils.exportBooks, set by getFileFilePair. The export request
     * passes first and second as its two file arguments. It stays null until getFileFilePair has
     * run.
     */
    private Pair<File, File> mgbkUtf8;

    /**
     * Wires each handler once and leaves view contents to refresh in onResume, which runs after
     * onCreate. When a user is logged in, it also fetches profile data from the server, so the
     * screen does not rely only on the cached user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycenter);
        ButterKnife.bind(this);
        // Logs the tap for stats even when logged out, then opens the profile page only for a
        // logged-in user.
        mUserVg.setOnClickListener(view -> {
            LocalStatsLogger.logSettingPersonal();
            if (!needLogin()) {
                UserActivity.startActivity(MyCenterActivity.this);
            }
        });

        // Opens the credit page without a login check, passing a label string that names this
        // entry point.
        mCreditSiv.setOnClickListener(view -> {
            LocalStatsLogger.logSettingCredit();
            MyCreditActivity.invoke(MyCenterActivity.this, "个人中心她币入口");
        });

        mAccountSiv.setOnClickListener(view -> {
            LocalStatsLogger.logSettingAccountSafety();
            if (!needLogin()) {
                AccountSafeActivity.startActivity(MyCenterActivity.this);
            }
        });

        // The checkbox mirrors the stored state, so a tap toggles it. When checked, a reminder
        // exists and the tap clears it; when unchecked, the tap opens the time picker.
        mAccountNotifyVg.setOnClickListener(view -> {
            if (!needLogin()) {
                if (mAccountingNotifyCb.isChecked()) {
                    // -1 marks the reminder as off. refresh treats any negative value as off and
                    // shows the default 21:00 text.
                    UserSession.getInstance().setAccountingNotificationMinute(-1);
                    refresh();
                } else {
                    SelectAccountingNotificationTimeDialog dlg
                        = new SelectAccountingNotificationTimeDialog(MyCenterActivity.this);
                    dlg.setEventListener(new SelectAccountingNotificationTimeDialog.EventListener() {
                        @Override
                        public void onConfirm(int notifyTime) {
                            // notifyTime is a minute count, which refresh splits into hours and
                            // minutes; for example, 570 becomes 9:30.
                            UserSession.getInstance().setAccountingNotificationMinute(notifyTime);
                            refresh();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dlg.show();
                }
            }
        });

        mExportSiv.setOnClickListener(view -> {
            LocalStatsLogger.logSettingBillExport();
            if (!needLogin()) {
                // The input field is prefilled with the stored user email.
                InputDialog dlg = new InputDialog(
                        MyCenterActivity.this,
                        0,
                        "导出账本到",
                        UserSession.getInstance().getUserEmail(),
                        "请输入邮箱",
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        "发送",
                        "取消",
                        new InputDialog.OnEventListener() {
                            @Override
                            public boolean onEvent(boolean right, final String email) {
                                if (right) {
                                    if (!email.matches("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$")) {
                                        toast("请输入有效的邮箱地址");
                                        return false;
                                    }

                                    // observeOn moves the concatMap work, both the permission
                                    // request and the upload, onto the io scheduler. The dialog
                                    // carries the sending and sent texts.
                                    new RequestProgressDialog<>(
                                            Observable.<Void>just(null)
                                                .observeOn(Schedulers.io())
                                                .concatMap(new Func1<Void, Observable<ResponseExportBookItem>>() {
                                                    @Override
                                                    public Observable<ResponseExportBookItem> call(Void aVoid) {
                                                        // The permission request comes before mgbkUtf8 is
                                                        // read, because the granted path is what fills that
                                                        // field.
                                                        StoragePermissionHelper
                                                            .requestStoragePermission(MyCenterActivity.this);
                                                        return BillApiClient.getInstance()
                                                            .exportBookItems(
                                                                UserSession.getInstance().getUserId()
                                                                , email
                                                                , mgbkUtf8.first
                                                                , mgbkUtf8.second
                                                            );
                                                    }
                                                }),
                                            new EmptyResultSubscriber<ResponseExportBookItem>() {
                                                @Override
                                                public void onFinished(boolean isSuccess, ResponseExportBookItem data, Throwable ex) {
                                                    super.onFinished(isSuccess, data, ex);
                                                    // Runs after both success and failure. The returned
                                                    // file pair is passed to ExportBillBookUtils.deleteRecursively only
                                                    // when both data and its pair are present.
                                                    if (data != null && data.gbkUtf8 != null) {
                                                        ExportBillBookUtils.deleteRecursively(data.gbkUtf8.first);
                                                        ExportBillBookUtils.deleteRecursively(data.gbkUtf8.second);
                                                    }
                                                }
                                            },
                                            MyCenterActivity.this,
                                            "正在发送...",
                                            "账本已发送，去看看邮箱吧~",
                                            null,
                                            true);
                                }
                                return true;
                            }
                        });
                dlg.show();
            }
        });

        mSyncVg.setOnClickListener(view -> {
            if (!needLogin()) {
                // The subscriber drives the row: it is disabled and marked as syncing at start,
                // then re-enabled in onFinished whatever the outcome. This stops a second tap from
                // starting an overlapping sync while one is running.
                DataSyncRepository.getInstance().syncWithUpload().subscribe(new EmptyResultSubscriber<Void>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mSyncVg.setEnabled(false);
                        mLastSyncTimeTv.setText("正在同步...");
                    }

                    @Override
                    public void onSuccess(Void item) {
                        super.onSuccess(item);
                        // Only a successful sync stores the time. refresh then formats it as the
                        // last-sync line.
                        UserSession.getInstance().setLastSyncTime(System.currentTimeMillis());
                        refresh();
                        toast("同步成功");
                    }

                    @Override
                    public void onErrorMessage(String msg) {
                        super.onErrorMessage(msg);
                        // On failure the stored time is left as it was, and the label shows the
                        // failure text until the next refresh.
                        mLastSyncTimeTv.setText("同步失败");
                    }

                    @Override
                    public void onFinished(boolean isSuccess, Void data, Throwable ex) {
                        super.onFinished(isSuccess, data, ex);
                        mSyncVg.setEnabled(true);
                    }
                });
            }
        });

        mUpdateSiv.setOnClickListener(v -> {
            // Adapts the callback-based update check to an Observable, so RequestProgressDialog
            // can show its checking, up-to-date and busy texts.
            new RequestProgressDialog<>(
                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(final Subscriber<? super Void> subscriber) {
                        UpdateUtils.checkUpdate(MyCenterActivity.this, new UpdateUtils.OnCheckUpdate() {
                            @Override
                            public boolean onUpdate(String ver, String url) {
                                // A non-empty version name is saved in PrefsManager; an empty one
                                // leaves the saved value unchanged.
                                if (!TextUtils.isEmpty(ver)) {
                                    PrefsManager.getInstance().setNewVersionName(ver);
                                }
                                return true;
                            }

                            @Override
                            public void onFinish(int nResult) {
                                // 1000 is a failed check; the other listed codes end the check normally
                                switch (nResult) {
                                    case 1000:
                                        subscriber.onError(new RuntimeException());
                                        break;
                                    case 2000:
                                    case 10000:
                                    case 10001:
                                    case 10002:
                                        subscriber.onCompleted();
                                        break;

                                }
                            }
                        });
                    }
                }),
                new EmptyResultSubscriber<Void>(),
                MyCenterActivity.this,
                "检查中, 请稍后...",
                "已是最新版本",
                "TIMI 正忙着算账呐, 你一会儿再来吧~");
        });

        mFeedbackSiv.setOnClickListener(view -> {
            LocalStatsLogger.logSettingHelpFeedback();
            FaqAndFeedbackActivity.startActivity(this, true);
            // Hides the unread marker at once. refresh sets it again from the unread count on
            // return.
            mFeedbackSiv.setPromptVisibility(false);
        });

        // Each share target gets the same link with its own title and text, then reports the share
        // to AnalyticsReporter.
        mShareSiv.setOnClickListener(view -> {
            LocalStatsLogger.logSettingShareApp();
            ShareDialog dlg = new ShareDialog(this);
            dlg.addShareListener(new ShareDialog.ShareListener() {
                @Override
                public void share2QQ() {
                    SocialKitFacade.shareQQLink("Timi极速版", "https://download.example/mobile/download/index.html?channel=timi", "", "记录花销，更记录时光");
                    AnalyticsReporter.shareQqRecommend(TimiApplication.appContext);
                }

                @Override
                public void share2Wechat() {
                    SocialKitFacade.shareWechatLink("Timi极速版", "https://download.example/mobile/download/index.html?channel=timi", "", "Timi极速版，记录花销，更记录时光。");
                    AnalyticsReporter.shareWechatRecommend(TimiApplication.appContext);
                }

                @Override
                public void share2Weibo() {
                    SocialKitFacade.shareWeiboLink("Timi极速版，精美独特的时光轴记账", "https://download.example/mobile/download/index.html?channel=timi", "", "记录花销，更记录时光");
                    AnalyticsReporter.shareWeiboRecommend(TimiApplication.appContext);
                }

                @Override
                public void share2Wechatmoments() {
                    SocialKitFacade.shareWechatMomentsLink("Timi极速版", "https://download.example/mobile/download/index.html?channel=timi", "", "Timi极速版，记录花销，更记录时光。");
                    AnalyticsReporter.shareWechatMomentsRecommend(TimiApplication.appContext);
                }
            });
            dlg.show();
        });

        mAboutSiv.setOnClickListener(view -> AboutActivity.startActivity(MyCenterActivity.this));


        // Visibility is set here and again in refresh, so it follows the current login state.
        mLogoutTv.setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        // The start-up count is reset on tapping logout, before the user confirms, so the reset
        // stays even if the user cancels.
        mLogoutTv.setOnClickListener(v -> {
            PrefsManager.getInstance().setStartUpCount(0);
            new AlertDialog.Builder(MyCenterActivity.this)
                .setTitle("提示").setMessage("您确定要退出吗?")
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Dismisses first, then runs the logout steps. The server logout call is
                        // subscribed with no callbacks, so its result does not hold up the local
                        // reset.
                        arg0.dismiss();
                        Track.onLogout(String.valueOf(UserSession.getInstance().getUserId()));
                        // 调用logout接口
                        BillApiClient.getInstance().logout(UserSession.getInstance().getUserId()).subscribe();
                        toast("退出成功!");
                        // Zeroing the user id, then notifying listeners, lets user-dependent
                        // views update to the logged-out state.
                        UserSession.getInstance().setUserId(0L);
                        ChangeNotifier.getInstance().notifyUserChange();
                        // With the id now zero, these steps rebuild local defaults for the
                        // logged-out state: the support service, the categories and a default
                        // book.
                        CustServiceHelper.getInstance().startService();
                        BillManager.getInstance().initCategories();
                        BookService.getInstance().ensureDefaultBook();
                        BillManager.getInstance().initCategories();
                        // Opens the main screen and closes this one. The steps after finish still
                        // run in this handler: they clear notifications and cookies and post
                        // login_out on the default EventBus.
                        MainActivity.invoke(MyCenterActivity.this);
                        finish();
                        CardStoreService.getInstance().prepare(MyCenterActivity.this);
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        AppUtils.clearCookies(MyCenterActivity.this);
                        EventBus.getDefault().post(EventType.login_out);
                    }
                })
                .setNegativeButton("取消", null).show();

        });

        // Fetches the profile only for a logged-in user. On success the parsed user is saved,
        // listeners are told, and the screen is redrawn.
        if (UserSession.getInstance().isLoggedIn()) {
            BillApiClient.getInstance().getUserInfo(
                    UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseUser>() {
                @Override
                public void onSuccess(ResponseUser user) {
                    super.onSuccess(user);
                    UserSession.getInstance().saveUser(User.parse(user));
                    ChangeNotifier.getInstance().notifyUserChange();
                    refresh();
                }

                @Override
                public void onErrorMessage(String msg) {
                    // The network-error message is not toasted, but other server messages are;
                    // both still reach the base handler.
                    if (!msg.equals("网络错误")) {
                        toast(msg);
                    }
                    super.onErrorMessage(msg);
                }
            });
        }
    }

    /**
     * StoragePermissionHelper calls this only once both storage permissions are granted; otherwise
     * it requests them first.
     */
    @NeedsPermission({
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void getFileFilePair() {
        // Each call replaces any earlier pair.
        mgbkUtf8 = ExportBillBookUtils.exportBooks();
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to StoragePermissionHelper so it can act on them.
        StoragePermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @OnNeverAskAgain({
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    void showNeverAskAgain() {
        // Reached when storage permission was denied with "never ask again". It shows DialogUtils'
        // permission-setting dialog with the storage label.
        DialogUtils.showPermissionSettingDialog(this, "读写手机存储");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return, so changes made on other screens, such as a login or a profile
        // edit, appear here.
        refresh();
    }

    /**
     * Only sets views from UserSession and CustServiceHelper values, so it can run any number of
     * times.
     */
    private void refresh() {

        mFeedbackSiv.setPromptVisibility(CustServiceHelper.getInstance().getUnreadCount() > 0);
        mLogoutTv.setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

        // When logged out, it sets the default portrait, the not-logged-in name, a hidden phone
        // and the default 21:00 reminder text; other rows keep what they already showed.
        if (!UserSession.getInstance().isLoggedIn()) {
            mPortraitIv.setImageResource(R.drawable.myself_pic);
            mUsernameTv.setText("未登录");

            mUserPhoneTv.setVisibility(View.GONE);
            mAccountingNotifyTime.setText(String.format("提醒时间\t21:00"));
        } else {
            User user = UserSession.getInstance().getCurrentUser();
            ImageUtils.displayImage(mPortraitIv, user.getImgUrl(), R.drawable.myself_pic,
                new CircleCrop());
            // The nickname is used when non-empty; otherwise the account name is shown.
            mUsernameTv.setText(!TextUtils.isEmpty(user.getNickname()) ? user.getNickname(): user.getName());

            mUserPhoneTv.setVisibility(View.VISIBLE);
            if(user.getMobileVerify()){
                // Masks the middle four digits of an 11-digit number; for example, 13812345678
                // becomes 138****5678. Any other format is shown unchanged.
                mUserPhoneTv.setText(user.getMobile().replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2"));
            } else {
                mUserPhoneTv.setText("未绑定手机");
            }
            int notifyTime = UserSession.getInstance().getAccountingNotificationMinute();
            if (notifyTime >= 0) {
                mAccountingNotifyCb.setChecked(true);
                // For example, 1290 minutes gives 21:30, and %02d shows 5 minutes as 05.
                mAccountingNotifyTime.setText(String.format("提醒时间\t%d:%02d", notifyTime / 60, notifyTime % 60));
            } else {
                mAccountingNotifyCb.setChecked(false);
                mAccountingNotifyTime.setText(String.format("提醒时间\t21:00"));
            }

            long lastSyncTime = UserSession.getInstance().getLastSyncTime();
            // Zero or a negative value means no successful sync time has been stored.
            if (lastSyncTime <= 0) {
                mLastSyncTimeTv.setText("未同步");
            } else {
                mLastSyncTimeTv.setText(new SimpleDateFormat("最后同步时间\tyyyy年MM月dd日 HH:mm").format(lastSyncTime));
            }
            // Shows credits times ten; for example, 12 credits display as 120.
            mCreditSiv.setRightText("" + user.getCredits() * 10);
        }
    }

    /**
     * Returns false when logged in. Otherwise it opens the login screen and returns true, so
     * callers act only on false.
     */
    private boolean needLogin() {
        if (UserSession.getInstance().isLoggedIn()) {
            return false;
        } else {
            LoginActivity.invoke(this);
        }
        return true;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Bound through the view binding's debounced listener rather than in onCreate. Withdraw also
     * requires a login.
     */
    @OnClick(R.id.siv_withdraw)
    public void onViewClicked() {
        if (!needLogin()) {
            WithdrawActivity.invoke(this);
        }
    }
}
