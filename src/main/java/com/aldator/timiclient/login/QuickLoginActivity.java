/*
 * Runs one-tap phone-number login. It asks for the phone permission group and, once granted,
 * styles and opens the verification SDK's auth page. The token the SDK returns is exchanged with
 * the backend through loginQuick, and setLogin stores the resulting session. After that, new
 * accounts go through guest-data migration and existing accounts through a full data sync, each
 * ending at a merge-account dialog and the next screen. Three flags, set from different callbacks,
 * decide whether a failure shows a toast or closes the activity. EventBus ties the steps together:
 * setLogin posts login_success, and this activity's own handler then dismisses the auth page.
 */
package com.aldator.timiclient.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.lanbelio.trace.Track;
import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.network.model.ResponseLogin;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.KeepActivity;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.BindPhoneActivity2;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.view.MergeAccountDialog;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.PermissionUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;

import de.greenrobot.event.EventBus;

/**
 * Has no layout of its own; everything visible comes from the SDK auth page configured in
 * getBindViewConfig.
 */
public class QuickLoginActivity extends BaseActivity {
    /**
     * Set only by the permission callback; qucikLogin refuses to open the auth page while it is
     * false.
     */
    private boolean mHasPermission;
    /**
     * Becomes true once the auth page reports event 8. A later failure code then shows a toast
     * instead of silently finishing the activity.
     */
    private boolean mHasClickLoginBtn;
    /**
     * Set at the start of setLogin, so an auth page event 1 arriving afterwards no longer finishes
     * the activity that still hosts the sync progress and merge dialogs.
     */
    private boolean isSetingData;
    protected Activity mContext;
    public static final String LOGIN_NEXT = "login_next";

    /**
     * Starts the login flow from another activity, storing nextPageString under LOGIN_NEXT in the
     * intent.
     */
    public static void invoke(Activity activity, String nextPageString) {
        Intent intent = new Intent(activity, QuickLoginActivity.class);
        intent.putExtra(LOGIN_NEXT, nextPageString);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept as a field because getBindViewConfig and loginAuth need an Activity context from
        // inside callbacks.
        mContext = this;
        //去掉上导航栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // On API 21 and up, clears the translucent bar flags, lets content lay out behind the
        // status and navigation bars, and paints both bars transparent so the window draws edge to
        // edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // requestFeature has to run before any content is added, which is why the window setup
        // comes ahead of super.onCreate.
        super.onCreate(savedInstanceState);
        // Needed so onEventMainThread receives login_success; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // The permission request is the only entry into the flow: a grant opens the auth page and
        // a denial closes the activity.
        initPermission();
    }

    @SuppressLint("WrongConstant")
    private void initPermission() {
        PermissionUtils.permission(new String[]{"android.permission-group.PHONE"}).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                mHasPermission = true;
                qucikLogin(null);
            }

            @Override
            public void onDenied() {
                mHasPermission = false;
                finish();
            }
        }).request();
    }

    //执行认证授权逻辑
    private void qucikLogin(final View v) {
        // Guard for calls without permission: shows a toast, asks again and returns, so loginAuth
        // is never reached without the grant.
        if (!mHasPermission) {
            showMessage("请先授予权限");
            initPermission();
            return;
        } else Log.i("GGGG", "qucikLogin");
        // getBindViewConfig is called twice, so each argument receives its own freshly built
        // config and views.
        JVerificationInterface.setCustomUIWithConfig(getBindViewConfig(), getBindViewConfig());
        JVerificationInterface.loginAuth(mContext, false, new VerifyListener() {
            @Override
            public void onResult(final int code, final String token, final String operator) {
                Log.i("GGGGloginAuth", "onResult: code=" + code + ",operator=" + operator);
                // The result is handled on the UI thread because every branch shows toasts, posts
                // events or finishes the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Three outcomes. 6000 sends the token to JQuickLogin. 6002 does nothing.
                        // Any other code posts loading_dispear and then either toasts or finishes.
                        // For example, code 2005 after the login button was pressed becomes the
                        // "请求超时" toast through showMsg.
                        if (code == CODE_LOGIN_SUCCESS)
                            JQuickLogin(token);
                        else if (code == CODE_LOGIN_CANCELD) {
                            //用户取消，不做处理
                        } else {
                            EventBus.getDefault().post(EventType.loading_dispear);
                            if (mHasClickLoginBtn)
                                showMsg(code, token);
                            else
                                runOnUiThread(() -> finish());
                        }
                    }
                });
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                // Only events 8 and 1 are acted on; any other cmd value is ignored.
                switch (cmd){
                    case 8: {
                        //点击登录按钮，加载转圈，等待token返回
                        mHasClickLoginBtn = true;
                        LoadingOverActivity.invoke(QuickLoginActivity.this);
                        break;
                    }
                    case 1: {
                        // Event 1 closes this activity only while setLogin has not started; once
                        // it has, the activity has to stay alive.
                        if (!isSetingData)
                            QuickLoginActivity.this.finish();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Result codes compared against loginAuth's code, both here and in showMsg.
     */
    public static final int CODE_LOGIN_SUCCESS = 6000;

    public static final int CODE_LOGIN_CANCELD = 6002;

    /**
     * Sends the current session user id together with the SDK token. Success hands the response to
     * setLogin with this activity as host. An error hides the loading state and toasts the server
     * message on the UI thread.
     */
    private void JQuickLogin(String loginToken) {
        // Exchanges the SDK token for an app session.
        BillApiClient.getInstance().loginQuick(UserSession.getInstance().getUserId(), loginToken).subscribe(new EmptyResultSubscriber<ResponseLogin>() {
            @Override
            public void onSuccess(ResponseLogin responseLogin) {
                setLogin(QuickLoginActivity.this, responseLogin);
            }

            @Override
            public void onErrorMessage(String errorMessage) {
                runOnUiThread(() -> {
                    EventBus.getDefault().post(EventType.loading_dispear);
                    showMessage(errorMessage);
                });
            }
        });
    }

    /**
     * Called by EventBus on the main thread for each posted EventType. Only login_success acts,
     * closing the auth page once setLogin has stored the new session.
     */
    public void onEventMainThread(EventType event) {
        if (event == EventType.login_success) {
            JVerificationInterface.dismissLoginAuthActivity();
        }
    }

    /**
     * Builds the auth page appearance: privacy page navigation with a custom close button, slogan
     * and number field placement, login button, and the agreement row. Two custom views are added:
     * a title header and an "other login" link.
     */
    private JVerifyUIConfig getBindViewConfig() {
        JVerifyUIConfig.Builder uiConfigBuilder = new JVerifyUIConfig.Builder();
        uiConfigBuilder.setPrivacyNavColor(Color.WHITE)
                .setPrivacyNavTitleTextColor(0xff424251)
                .setPrivacyNavTitleTextSize(17);

        //隐私页右上角关闭按钮
        ImageButton closeButton = new ImageButton(mContext);
        int buttonSize = com.chinaums.pppay.util.e.a(mContext, 40.0F);
        int buttonPadding = com.chinaums.pppay.util.e.a(mContext, 12.0F);
        // A square button of buttonSize on each side, vertically centred in the privacy page
        // navigation bar.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        closeButton.setLayoutParams(buttonParams);
        closeButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        closeButton.setImageResource(R.drawable.cross);
        closeButton.setBackground(null);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        uiConfigBuilder.setPrivacyNavReturnBtn(closeButton)
                .setPrivacyStatusBarColorWithNav(true);

        //设置logo
        uiConfigBuilder.setLogoHidden(true);
        //设置slogan
        uiConfigBuilder.setSloganHidden(false);
        uiConfigBuilder.setSloganTextSize(11);
        uiConfigBuilder.setSloganTextColor(0xff757584);
        // Vertical stacking: number field at 235, slogan at 275, button at 320, so the slogan sits
        // 40 below the number field and the button 45 below the slogan.
        uiConfigBuilder.setNumFieldOffsetY(235);
        uiConfigBuilder.setSloganOffsetY(275);
        uiConfigBuilder.setLogBtnOffsetY(320);

        uiConfigBuilder.setNumberFieldHeight(48);
        //设置手机号码字体颜色
        uiConfigBuilder.setNumberColor(0xff3d3d4f);
        //设置导航栏
        uiConfigBuilder.setNavColor(Color.WHITE);
        uiConfigBuilder.setNavTransparent(true);
        //设置导航返回图标
        uiConfigBuilder.setNavReturnImgPath("icon_close_cross");

        //登录按钮
        //设置登录按钮图片
        uiConfigBuilder.setLogBtnImgPath("btn_quick_login_selector");
        uiConfigBuilder.setLogBtnTextColor(Color.WHITE);
        //登录按钮文本
        uiConfigBuilder.setLogBtnText("本机号码登录");
        //设置登录按钮文字大小
        uiConfigBuilder.setLogBtnTextSize(16);
        uiConfigBuilder.setLogBtnWidth(300);
        uiConfigBuilder.setLogBtnHeight(48);


        //隐私栏
        //设置checkbox选中时图片
        uiConfigBuilder.setCheckedImgPath("icon_agreement_checked");
        //设置checkbox未选中时图片
        uiConfigBuilder.setUncheckedImgPath("icon_agreement_unchecked");
        //设置checkbox是否默认勾选
        uiConfigBuilder.setPrivacyState(true);
        //设置checkbox大小
        uiConfigBuilder.setPrivacyCheckboxSize(18);
        //设置隐私栏文字内容
        uiConfigBuilder.setPrivacyText("同意", "并授权Timi获得本机号码。注册/登录即代表你已认真阅读并同意接受", "和", "");
        //设置隐私栏协议内容
        uiConfigBuilder.setAppPrivacyOne("《用户协议》", "https://www.app.example/static/protocol.html");
        uiConfigBuilder.setAppPrivacyTwo("《隐私协议》", "https://www.app.example/mobile/privacy/speed.html");
        //设置隐私栏距离底部距离
        uiConfigBuilder.setPrivacyOffsetY(40);
        //设置隐私栏距离左侧距离
        uiConfigBuilder.setPrivacyOffsetX(25);
        // Agreement text width is the screen width minus 96 dp, converted back to dp. If dpToPx
        // and pxToDp scale by a density of 3, a 1080 px screen gives 1080 − 288 = 792 px, which is
        // 264.
        uiConfigBuilder.setPrivacyTextWidth(AppUtils.pxToDp(AppUtils.getScreenWidth() - AppUtils.dpToPx(96.0F)));
        //设置隐私栏协议允许加书名号
        uiConfigBuilder.setPrivacyWithBookTitleMark(true);
        //设置隐私栏协议字体颜色
        uiConfigBuilder.setAppPrivacyColor(0xffa8a8b7, 0xfff5a623);
        uiConfigBuilder.setPrivacyCheckboxHidden(false);
        uiConfigBuilder.setPrivacyTextSize(11);
        /*
        默认checkbox状态设置
         */
        uiConfigBuilder.setPrivacyState(false);

        // This toast is shown when the login button is pressed while the agreement checkbox is
        // unchecked.
        uiConfigBuilder.enableHintToast(true, Toast.makeText(this, "请点击同意《用户协议》《隐私政策》", Toast.LENGTH_SHORT));
        uiConfigBuilder.setNeedStartAnim(false);
        uiConfigBuilder.setNeedCloseAnim(false);


        // Header block: a vertical, horizontally centred column 100 dp below the top holding the
        // title and subtitle. Both share rLP2, so each gets a 5 dp bottom margin.
        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLP.setMargins(0, AppUtils.dpToPx(100.0F), 0, 0);
        rLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rLP.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        ll.setLayoutParams(rLP);

        TextView titleTv = new TextView(this);
        TextView subtitleTv = new TextView(this);
        titleTv.setText("本机号码快捷登录");
        titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTv.setTextColor(0xff424251);
        titleTv.setTextSize(22);
        subtitleTv.setText("本机号码未注册将自动创建新账号");
        subtitleTv.setTextColor(0xff424251);
        subtitleTv.setTextSize(14);
        LinearLayout.LayoutParams rLP2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLP2.setMargins(0, 0, 0, AppUtils.dpToPx(5.0F));
        ll.addView(titleTv, rLP2);
        ll.addView(subtitleTv, rLP2);
        // The header's click callback is empty, so tapping it has no effect.
        uiConfigBuilder.addCustomView(ll, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
            }
        });

        // "Use another login method" link placed 385 dp down and padded 62 dp from the left;
        // tapping it dismisses the auth page.
        LinearLayout otherLoginLayout = new LinearLayout(this);
        TextView otherLoginTv = new TextView(this);
        otherLoginTv.setTextSize(14);
        otherLoginTv.setTextColor(0xff424251);
        otherLoginTv.setText("使用其他方式登录");
        otherLoginTv.setPadding(AppUtils.dpToPx(62.0F), 0, 0, 0);
        LinearLayout.LayoutParams rLP3 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLP3.setMargins(0, AppUtils.dpToPx(385.0F), 0, 0);
        otherLoginLayout.addView(otherLoginTv, rLP3);
        uiConfigBuilder.addCustomView(otherLoginLayout, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        return uiConfigBuilder.build();

    }

    /**
     * The order matters here: the session is stored and observers are notified before the saved
     * book id is reapplied. login_success is posted only after that, which closes the auth page.
     * The response's register flag then picks the new-account path or the sync path.
     */
    public void setLogin(Activity activity, ResponseLogin responseLogin) {
        isSetingData = true;
        final User user = User.parse(responseLogin);
        //保存当前账本，切换用户后恢复
        long bookId = BookService.getInstance().getCurrentBookId();

        UserSession.getInstance().setUserId(user.getId());
        UserSession.getInstance().setAuthToken(responseLogin.authToken);
        UserSession.getInstance().setUser(user);
        PrefsManager.getInstance().setLastLoginUserId(user.getId());
        ChangeNotifier.getInstance().notifyUserChange();

        BookService.getInstance().setCurrentBook(bookId);

        ChangeNotifier.getInstance().notifyBookChange();

        EventBus.getDefault().post(EventType.login_success);
        BillManager.getInstance().initCategories();

        // New account: preferences kept under user id 0 are moved to the new id. Closing the merge
        // dialog ends this activity, makes sure a default book exists and opens KeepActivity,
        // adding the phone-binding screen when the mobile number is not verified.
        if (responseLogin.register) {
            PrefsManager.getInstance().migratePrefsFile(0L, user.getId());
            ChangeNotifier.getInstance().notifyUserChange();

            showMergeDialog(new MergeAccountDialog.SimpleDialogEventListener() {
                @Override
                public void onConfirm() {
                    // On confirm, books owned by user id 0 are reassigned to the logged-in user,
                    // and observers are told the books changed.
                    BillManager.getInstance().updateBookStatus(0L, user.getId());
                    ChangeNotifier.getInstance().notifyBookChange();
                }

                @Override
                public void onFinish() {
                    activity.finish();

                    BookService.getInstance().ensureDefaultBook();
                    KeepActivity.startActivity(activity);

                    if (!user.getMobileVerify()) {
                        BindPhoneActivity2.startActivityWithSkip(activity);
                    }
                }
            });

            Track.onRegist(String.valueOf(user.getId()));
            CustServiceHelper.getInstance().startService();

        } else {
            // Existing account: the full sync is queued on a Handler instead of running inline.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs syncAll behind a progress dialog labelled "正在同步数据...", with "登录失败" as
                    // its failure text. Success shows the merge dialog and then opens
                    // MainActivity. On error only the user id is reset to 0 and observers are
                    // notified.
                    new RequestProgressDialog<Void>(DataSyncRepository.getInstance().syncAll(user.isBindGuihua()), new EmptyResultSubscriber<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            super.onSuccess(aVoid);
                            ChangeNotifier.getInstance().notifyUserChange();
                            showMergeDialog(new MergeAccountDialog.SimpleDialogEventListener() {
                                @Override
                                public void onConfirm() {
                                    BillManager.getInstance().updateBookStatus(0L, user.getId());
                                    ChangeNotifier.getInstance().notifyBookChange();
                                }

                                @Override
                                public void onFinish() {
                                    MainActivity.invoke(activity);
                                    activity.finish();
                                }
                            });
                            Track.onLogin(String.valueOf(user.getId()));
                            CustServiceHelper.getInstance().startService();
                        }

                        @Override
                        public void onErrorMessage(String errorMessage) {
                            super.onErrorMessage(errorMessage);
                            UserSession.getInstance().setUserId(0L);
                            ChangeNotifier.getInstance().notifyUserChange();
                        }
                    }, activity, "正在同步数据...", null, "登录失败");
                }
            });
        }
    }


    /**
     * Turns a result code into toast text. Unlisted codes fall back to msg, which the
     * VerifyListener branch fills with the token argument. For example, 6001 gives
     * "获取loginToken失败", while a code such as 7000 shows msg unchanged.
     */
    public void showMsg(final int code, final String msg) {
        String smsg = msg;
        if (code == CODE_LOGIN_SUCCESS) {
            smsg = "登陆成功";
        } else if (code == 2003) {
            smsg = "网络连接不通";
        } else if (code == 2005) {
            smsg = "请求超时";
        } else if (code == 2016) {
            smsg = "当前网络环境不支持认证";
        } else if (code == 2010) {
            smsg = "未开启读取手机状态权限";
        } else if (code == 6001) {
            smsg = "获取loginToken失败";
        } else if (code == 6006) {
            smsg = "预取号结果超时，需要重新预取号";
        }
        showMessage(smsg);
    }

    /**
     * A dialog appears only when guest items exist. Otherwise onFinish runs at once, so navigation
     * happens either way. A null listener with no guest items does nothing.
     */
    private void showMergeDialog(MergeAccountDialog.DialogEventListener listener) {
        if (BillManager.getInstance().hasGuestItems()) {
            MergeAccountDialog mad = new MergeAccountDialog(this);
            mad.setDialogEventListener(listener);
            mad.show();
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Unregisters so EventBus stops delivering events to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
