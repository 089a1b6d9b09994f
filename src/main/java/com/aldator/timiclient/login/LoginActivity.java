/*
 * Runs the login, registration and password-recovery screen, with LoginView drawing the UI and
 * reporting input errors. Each action checks its input in a fixed order, stops at the first
 * failure, and otherwise calls BillApiClient with the current session user id. Login and
 * registration results go to LoginSubscriber, which saves the session, restores the current book,
 * posts login_success, and then either runs the new-account path or syncs data before finishing.
 * While the activity exists, an SMS receiver fills in incoming verification codes. mAction, read
 * from the launch intent, sets the starting mode and turns on the KDF-specific steps.
 */
package com.aldator.timiclient.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanbelio.trace.Track;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseLogin;
import com.aldator.timiclient.network.model.ResponseResetEMail;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.CardStoreService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.KeepActivity;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.BindPhoneActivity2;
import com.aldator.timiclient.ui.MainActivity;
import com.aldator.timiclient.ui.view.MergeAccountDialog;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;
import com.aldator.timiclient.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;

public class LoginActivity extends BaseActivity {

    private static final Pattern PATTERN_EMAIL = Pattern.compile(
            "[a-zA-Z0-9._-]+" // user
                    + "@" + "[a-zA-Z0-9_-]+" + "(\\" + "." + "[a-zA-Z0-9_-]+)+"// domain
    );

    /**
     * Intent extra key holding one of the ACTION_* codes; onCreate reads it with a default of 0,
     * which is ACTION_LOGIN_PAGE.
     */
    private static final String ACTION = "ACTION";

    /**
     * In this class only ACTION_REGISTER_PAGE changes the starting mode, and only ACTION_KDF_LOGIN
     * changes what happens after login.
     */
    public static final int ACTION_LOGIN_PAGE = 0;
    public static final int ACTION_REGISTER_PAGE = 1;
    public static final int ACTION_WECHAT_LOGIN = 2;
    public static final int ACTION_QQ_LOGIN = 3;
    public static final int ACTION_WEIBO_LOGIN = 4;
    public static final int ACTION_KDF_LOGIN = 5;
    public static final String EXTRA_FAST = "EXTRA_FAST";
    public static final String EXTRA_GOTO_BOOKFRAGMENT = "EXTRA_GOTO_BOOKFRAGMENT";

    private int mAction;
    private LoginView mView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so codes are filled in only while this
     * screen exists.
     */
    private BroadcastReceiver mVerifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SmsMessage[] messages = getMessagesFromIntent(intent);
            for (SmsMessage message : messages) {
                String messageBody = message.getMessageBody(); // --- 得到传过来的验证码 ---
                // The body must match from start to end; group 1 captures exactly four digits
                // after the code phrase, with at least one character before and after.
                String regExp = "^【TIMI 时光记账】.+您的验证码是(\\d{4}).+$";
                Pattern p = Pattern.compile(regExp);
                Matcher m = p.matcher(messageBody);
                if (m.matches()) {
                    try {
                        String code = m.group(1);
                        mView.setVerification(code); // 改变编辑框中的信息
                        // Returns after the first code it fills in, so later messages in the same
                        // broadcast cannot overwrite it.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // 得到传过来的短信
    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        // The "pdus" extra holds one raw byte array per message part; each one becomes one
        // SmsMessage, in the same order.
        Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pduObjs = new byte[messages.length][];
        for (int i = 0; i < messages.length; i++) {
            pduObjs[i] = (byte[]) messages[i];
        }
        byte[][] pdus = new byte[pduObjs.length][];
        int pduCount = pdus.length;
        SmsMessage[] msgs = new SmsMessage[pduCount];
        for (int i = 0; i < pduCount; i++) {
            pdus[i] = pduObjs[i];
            msgs[i] = SmsMessage.createFromPdu(pdus[i]);
        }
        return msgs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAction = getIntent().getIntExtra(ACTION, 0);
        mView = new LoginView(this);
        // Register mode only for ACTION_REGISTER_PAGE; every other action, including the
        // social-login codes, starts in login mode.
        mView.initView(mAction == ACTION_REGISTER_PAGE ? mView.MODE_REGISTER : mView.MODE_LOGIN);
        // 注册短信来源
        registerReceiver(mVerifyReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; endVerifyWait stops any countdown that
        // sendVerification started.
        unregisterReceiver(mVerifyReceiver);
        mView.endVerifyWait();
    }

    /**
     * Hides the keyboard, then checks username, password and agreement in that order. The length
     * check accepts 6 to 18 characters inclusive: 5 is rejected, 18 passes, 19 is rejected.
     */
    public void loginPhone(String username, String password, boolean agree) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (TextUtils.isEmpty(username)) {
            mView.onErrorEmptyUsername();
        } else if (TextUtils.isEmpty(password)) {
            mView.onErrorEmptyPassword();
        } else if (password.length() < 6 || 18 < password.length()) {
            mView.onErrorInvalidLengthPassword();
        } else if (!agree) {
            showError();
        } else {
            String type = "Ordinary";
            // isRegister is false and the type label is "Ordinary"; the entry label comes from
            // getEntry.
            new RequestProgressDialog<>(BillApiClient.getInstance().loginPhone(UserSession.getInstance().getUserId(), username, password),
                    new LoginSubscriber(false, type, getEntry()), this, "正在登录...", null, "登录失败");
        }
    }

    /**
     * Social logins check only the agreement box; they send the current session user id, and the
     * result goes through the same LoginSubscriber as phone login.
     */
    public void loginWeibo(View view) {
        if (!mView.isAgree()) {
            showError();
        } else {
          String type = "Weibo";
          new RequestProgressDialog<>(BillApiClient.getInstance().loginWeibo(UserSession.getInstance().getUserId()),
            new LoginSubscriber(false, type, getEntry()), this, "正在登录...", null, "登录失败"
          );
      }
    }

    /**
     * Shared by every login and register path when the agreement box is unchecked.
     */
    public void showError(){
        mView.onError("请同意TIMI用户协议");
    }

    public void loginWechat(View view) {
        if (!mView.isAgree()) {
            showError();
        } else {
            String type = "Wechat";
            new RequestProgressDialog<>(BillApiClient.getInstance().loginWechat(UserSession.getInstance().getUserId()), new LoginSubscriber(false, type, getEntry()), this, "正在登录...", null, "登录失败");
      }
    }

    public void loginQq(View view) {

        if(!mView.isAgree()){
            showError();
        }else {
            String type = "QQ";
            new RequestProgressDialog<>(BillApiClient.getInstance().loginQq(UserSession.getInstance().getUserId()), new LoginSubscriber(false, type, getEntry()), this, "正在登录...", null, "登录失败");
        }
    }

    /**
     * Phone registration signs in with an SMS code instead of a password. The number must be
     * digits with an optional leading '+', so "+8613800000000" passes and "138-0000" is rejected.
     */
    public void register(String username, String password, String verification, boolean agree) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (StringUtils.isEmpty(username)) {
            mView.onErrorEmptyUsername();
        } else if (!username.matches("^(\\+)?\\d+$")) {
            mView.onErrorInvalidPhoneNum();
        } else if (StringUtils.isEmpty(verification)) {
            mView.onErrorVerification();
        } else if (!agree) {
            showError();
        } else {
            String type = "Ordinary";
            // The only path that passes isRegister true; the later flow still branches on the
            // server's register flag, not on this value.
            new RequestProgressDialog<>(BillApiClient.getInstance().loginSms(UserSession.getInstance().getUserId(), username, verification),
                    new LoginSubscriber(true, type, getEntry()), this, "正在注册...", null, "注册失败");
        }
    }

    public void sendForgetPasswordVerification(String username) {
        if (StringUtils.isEmpty(username)) {
            mView.onErrorEmptyUsername();
        } else {
            // Passes 2 as the verification type; sendRegisterVerification passes 4.
            sendVerification(username, 2);
        }
    }

    public void gotoAgree() {
        String url = "https://www.ledger.example/static/protocol.html";
        UrlRouter.open(this, url);
    }

    public void gotoPrivacy() {
        String url="https://www.ledger.example/mobile/privacy/speed.html";
        UrlRouter.open(this,url);
    }




    /**
     * Checks the phone format the same way as register, then requests a code with type 4 and
     * starts the resend countdown.
     */
    public void sendRegisterVerification(String phone) {
        if (StringUtils.isEmpty(phone)) {
            mView.onErrorEmptyPhoneNum();
        } else if (!phone.matches("^(\\+)?\\d+$")) {
            mView.onErrorInvalidPhoneNum();
        } else {
            sendVerification(phone, 4);
        }
    }

    /**
     * Checks the address against PATTERN_EMAIL before calling the server. On a response it shows
     * the server's message as a toast and returns to login mode; on an error it shows the
     * exception message in an alert.
     */
    public void recoverPasswordEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            mView.onErrorEmptyEmail();
        } else if (!isEmail(email)) {
            mView.onErrorInvalidEmail();
        } else {
            BillApiClient.getInstance().recoverPasswordByEmail(UserSession.getInstance().getUserId(), email)
                    .subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            DialogUtils.showAlert(LoginActivity.this, e.getMessage());
                        }

                        @Override
                        public void onNext(Object o) {
                            // The subscriber is untyped, so each emitted item is cast to
                            // ResponseResetEMail here.
                            handleResponse((ResponseResetEMail) o);
                        }

                        public void handleResponse(ResponseResetEMail respone) {
                            DialogUtils.showToast(LoginActivity.this, respone.message);
                            mView.setMode(mView.MODE_LOGIN);
                        }
                    });
        }
    }

    /**
     * Unlike register, the phone number here gets only an emptiness check. The password must still
     * be 6 to 18 characters. Success returns to login mode; a server error message marks the
     * verification field as wrong.
     */
    public void recoverPasswordPhone(String phone, String password, String verification) {
        if (StringUtils.isEmpty(phone)) {
            mView.onErrorEmptyPhoneNum();
        } else if (TextUtils.isEmpty(password)) {
            mView.onErrorEmptyPassword();
        } else if (password.length() < 6 || 18 < password.length()) {
            mView.onErrorInvalidLengthPassword();
        } else if (TextUtils.isEmpty(verification)) {
            mView.onErrorEmptyVerification();
        } else {
            BillApiClient.getInstance().recoverPasswordByPhone(UserSession.getInstance().getUserId(), phone, password, verification)
                    .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                        @Override
                        public void onSuccess(ResponseBase responseBase) {
                            super.onSuccess(responseBase);
                            mView.setMode(mView.MODE_LOGIN);
                            DialogUtils.showToast(LoginActivity.this, "密码修改成功");
                        }

                        @Override
                        public void onErrorMessage(String message) {
                            super.onErrorMessage(message);
                            mView.onErrorVerification();
                        }
                    });
        }
    }

    public boolean isEmail(String email) {
        return PATTERN_EMAIL.matcher(email).matches();
    }

    /**
     * Posts login_cancel after the default back handling, so bus subscribers learn that login was
     * abandoned.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(EventType.login_cancel);
    }

    /**
     * The countdown starts before the request, so the send button is blocked at once. On a server
     * error the message is shown and the countdown ends so the user can retry; on success it keeps
     * running from the value 60 passed here.
     */
    private void sendVerification(String username, int verifyType) {
        mView.beginVerifyWait(60);
        BillApiClient.getInstance().getVerifyCode(UserSession.getInstance().getUserId(), username, verifyType)
                .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                    @Override
                    public void onErrorMessage(String message) {
                        super.onErrorMessage(message);
                        mView.onError(message);
                        mView.endVerifyWait();
                    }
                });
    }

    /**
     * "FastEnter" only when the launch intent carries EXTRA_FAST set to true; a missing intent or
     * extra gives "NormalEnter".
     */
    private String getEntry() {

        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra(EXTRA_FAST, false)) {
            return "FastEnter";
        } else {
            return "NormalEnter";
        }
    }

    /**
     * Handles the login response for every login and register path; loginType and entry are kept
     * with the isRegister flag.
     */
    private class LoginSubscriber extends EmptyResultSubscriber<ResponseLogin> {

        private final boolean isRegister;
        private final String loginType;
        private final String entry;

        public LoginSubscriber(boolean isRegister, String loginType, String entry) {
            this.isRegister = isRegister;
            this.loginType = loginType;
            this.entry = entry;
        }

        @Override
        public void onSuccess(final ResponseLogin responseLogin) {

            final User user = User.parse(responseLogin);
            // The current book id is read before the session switches to the new user, then set
            // back once the user change has been announced.
            long bookId = BookService.getInstance().getCurrentBookId();
            UserSession.getInstance().setUserId(user.getId());
            UserSession.getInstance().setAuthToken(responseLogin.authToken);
            UserSession.getInstance().saveUser(user);
            PrefsManager.getInstance().setLastLoginUserId(user.getId());
            ChangeNotifier.getInstance().notifyUserChange();
            BookService.getInstance().setCurrentBook(bookId);
            ChangeNotifier.getInstance().notifyBookChange();
            // Lets LoadingOverActivity and other bus subscribers react; it is posted before the
            // register or sync branch runs.
            EventBus.getDefault().post(EventType.login_success);
            BillManager.getInstance().initCategories();
            if (mAction == ACTION_KDF_LOGIN) {
                // Only for ACTION_KDF_LOGIN: passes the user's KDF login token to
                // CardStoreService.
                CardStoreService.getInstance().logLoginParams(LoginActivity.this, user.getKdfLoginToken(), null);
            }
            // New account: preferences stored under user 0 move to the new user id. If guest items
            // exist, the merge dialog's confirm moves book status from 0 to the new id. On finish
            // the screen closes, a default book is ensured, KeepActivity opens, and
            // BindPhoneActivity2 follows if the mobile number is not verified.
            if (responseLogin.register) {
                PrefsManager.getInstance().migratePrefsFile(0, user.getId());
                ChangeNotifier.getInstance().notifyUserChange();
                showMergeDialog(new MergeAccountDialog.SimpleDialogEventListener() {
                    @Override
                    public void onConfirm() {
                        BillManager.getInstance().updateBookStatus(0, user.getId());
                        ChangeNotifier.getInstance().notifyBookChange();
                    }

                    @Override
                    public void onFinish() {
                        LoginActivity.this.finish();
                        BookService.getInstance().ensureDefaultBook();
                        KeepActivity.startActivity(LoginActivity.this);
                        if (!user.getMobileVerify()) {
                            BindPhoneActivity2.startActivityWithSkip(LoginActivity.this);
                        }
                    }
                });
                Track.onRegist(String.valueOf(user.getId()));
                CustServiceHelper.getInstance().startService();
            } else {
                // Queued on the current thread's looper, so the sync starts only after this
                // onSuccess returns, including its super.onSuccess call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Existing account: all data syncs first, and the bind flag decides what
                        // syncAll includes. Only after the sync succeeds does the merge dialog or
                        // its finish step run.
                        new RequestProgressDialog<>(DataSyncRepository.getInstance().syncAll(user.isBindGuihua()),
                                new EmptyResultSubscriber<Void>() {
                                    @Override
                                    public void onSuccess(Void responseBase) {
                                        super.onSuccess(responseBase);
                                        ChangeNotifier.getInstance().notifyUserChange();
                                        showMergeDialog(new MergeAccountDialog.SimpleDialogEventListener() {
                                            @Override
                                            public void onConfirm() {
                                                BillManager.getInstance().updateBookStatus(0, user.getId());
                                                ChangeNotifier.getInstance().notifyBookChange();
                                            }

                                            @Override
                                            public void onFinish() {
                                                // Opened through getIntentNoEnter, the screen only
                                                // sets RESULT_OK for its caller. Otherwise
                                                // MainActivity opens unless this is a KDF login, and
                                                // the screen finishes in every case.
                                                if(getIntent().getBooleanExtra("EXTRA_FORGET_PASSWORD", false)){
                                                    setResult(RESULT_OK);
                                                }else if (mAction != ACTION_KDF_LOGIN) {
                                                    MainActivity.invoke(LoginActivity.this);
                                                }
                                                finish();
                                            }
                                        });
                                        Track.onLogin(String.valueOf(user.getId()));
                                        CustServiceHelper.getInstance().startService();
                                    }

                                    @Override
                                    public void onErrorMessage(String message) {
                                        super.onErrorMessage(message);
                                        // A failed sync resets the session user id to 0 and
                                        // announces the change.
                                        UserSession.getInstance().setUserId(0);
                                        ChangeNotifier.getInstance().notifyUserChange();
                                    }
                                }, LoginActivity.this, "正在同步数据...", null, "登录失败");
                    }
                });
            }
            // Called last, after the session is saved and the follow-up flow has been started or
            // queued.
            super.onSuccess(responseLogin);
        }

        @Override
        public void onErrorMessage(String message) {
            super.onErrorMessage(message);
        }

    }

    /**
     * The dialog appears only if guest items exist. Otherwise onFinish runs at once, so the flow
     * continues without onConfirm, and with a null listener nothing happens.
     */
    private void showMergeDialog(MergeAccountDialog.DialogEventListener listener) {
        if (BillManager.getInstance().hasGuestItems()) {
            MergeAccountDialog dialog = new MergeAccountDialog(this);
            dialog.setDialogEventListener(listener);
            dialog.show();
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Overloads fill in the defaults fast = false and gotoBookFragment = false.
     */
    public static void invokeWithAction(Context context, int action) {
        invokeWithAction(context, action, false);
    }

    public static void invokeWithAction(Context context, int action, boolean fast) {
        invokeWithAction(context, action, fast, false);
    }

    public static void invokeWithAction(Context context, int action, boolean fast, boolean gotoBookFragment) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(ACTION, action);
        intent.putExtra(EXTRA_FAST, fast);
        intent.putExtra(EXTRA_GOTO_BOOKFRAGMENT, gotoBookFragment);
        context.startActivity(intent);
    }

    public static void invoke(Context context) {
        invokeWithAction(context, ACTION_LOGIN_PAGE);
    }

    public final static String TAG = "RegexUtils";
    /**
     * Same key string that the sync path reads in onFinish to decide on RESULT_OK.
     */
    private static final String EXTRA_FORGET_PASSWORD = "EXTRA_FORGET_PASSWORD";

    /**
     * The intent carries no ACTION extra, so the screen opens in login mode. After a successful
     * sync login it sets RESULT_OK and does not open MainActivity.
     */
    public static Intent getIntentNoEnter(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_FORGET_PASSWORD, true);
        return intent;
    }
}
