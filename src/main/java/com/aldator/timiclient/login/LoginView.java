/*
 * Builds and drives the sign-in screen for the activity given as presenter. initView sets the
 * layout, looks up the widgets, wires the title, agreement and focus listeners, pre-fills
 * remembered account data and applies a starting Mode. Each Mode bundles the hints, input types,
 * text watchers, button texts and click listeners for one form: login, email or phone password
 * recovery, or registration. setMode swaps those in, shows or hides the verification row and
 * slides the action block up by the hidden height. Button actions hand raw field text to the
 * presenter, which answers through the onError methods and the verification countdown.
 */
package com.aldator.timiclient.login;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import com.aldator.timiclient.R;
import com.aldator.timiclient.db.dao.UserInfoDao;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Serves as the editor-action listener for all three input fields, so the keyboard's Done key
 * submits whichever form is currently shown.
 */
public class LoginView implements TextView.OnEditorActionListener {


    private TitleView mTitleView;
    private ImageView mHeadIv;
    private EditText mUsernameEt;
    private EditText mPasswordEt;
    private ViewGroup mVerifyLayout;
    private EditText mVerifyEt;
    private Button mSendVerificationBtn;
    private TextView mForgotPasswordTv;
    private TextView mSignUpTv;
    private LinearLayout mActionLl;
    private Button mLoginBtn;
    private RelativeLayout mRegisterOrForgetPasswordRl;
    private LinearLayout mOtherLoginLl;
    private ImageView mLoginWechatFlag;
    private ImageView mLoginQQFlag;
    private ImageView mLoginWeiboFlag;
    private TextView mModeTypeTv;
    private ImageView ivAgree;
    private LinearLayout llAgree;

    /**
     * Vertical offset for the action block, rebuilt on every setMode: 0 when the verification row
     * is shown, minus that row's height when it is hidden.
     */
    private int mActionLlTranslationY;
    /**
     * The countdown started by beginVerifyWait, kept so endVerifyWait can stop it; each new wait
     * replaces it.
     */
    private CountDownTimer mVerifyWaiter;
    /**
     * Mode currently applied; null until the first setMode, and used there to detach the previous
     * mode's watchers.
     */
    private Mode mMode;

    /**
     * Owning activity: every view lookup, resource, system service and action below goes through
     * it.
     */
    private LoginActivity mPresenter;

    private TextView tvAgree, tvAgreePre;

    /**
     * Only stores the presenter; no widget exists until initView runs, so setMode, the error
     * methods and the Mode watchers must not be used before that.
     */
    public LoginView(LoginActivity presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is consumed; for Next the method returns false, so the system moves focus on
        // according to each field's IME options.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // performClick runs the okClickListener of the current mode, so Done submits the
            // login, recovery or registration form alike.
            mLoginBtn.performClick();
            handled = true;
        }

        return handled;
    }

    public void initView(Mode mode) {
        // The layout must be set first, because every findView below searches the content of this
        // layout.
        mPresenter.setContentView(R.layout.login);

        mTitleView = findView(R.id.view_title);
        mHeadIv = findView(R.id.iv_login_head);
        mUsernameEt = findView(R.id.et_username);
        mPasswordEt = findView(R.id.et_password);
        mVerifyLayout = findView(R.id.layout_verify);
        mVerifyEt = findView(R.id.et_verify);
        mSendVerificationBtn = findView(R.id.btn_send_verification);
        mForgotPasswordTv = findView(R.id.tv_forgot_password);
        mSignUpTv = findView(R.id.tv_sign_up);
        mActionLl = findView(R.id.ll_action);
        mLoginBtn = findView(R.id.btn_login);
        mRegisterOrForgetPasswordRl = findView(R.id.rl_register_or_forget_password);
        mOtherLoginLl = findView(R.id.ll_other_login);
        mLoginWechatFlag = findView(R.id.wechat_login_flag);
        mLoginQQFlag = findView(R.id.qq_login_flag);
        mLoginWeiboFlag = findView(R.id.weibo_login_flag);
        mModeTypeTv= findView(R.id.login_mode_tv);
        ivAgree = findView(R.id.iv_agree);
        tvAgree = findView(R.id.tv_agree);
        tvAgreePre = findView(R.id.tv_agree_pre);
        llAgree=findView(R.id.ll_agree);
        // The title's left action closes the screen and posts login_cancel, so event subscribers
        // learn that no sign-in took place.
        mTitleView.setOnLeftListener(new Runnable() {
            @Override
            public void run() {
                mPresenter.finish();
                EventBus.getDefault().post(EventType.login_cancel);
            }
        });
        // The whole agreement row toggles the check image's selected state; isAgree and the submit
        // listeners read that state.
        llAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 ivAgree.setSelected(!ivAgree.isSelected());
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.gotoAgree();
            }
        });

        findView(R.id.tv_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.gotoPrivacy();
            }
        });

        // Any focus listener already on the field is captured and called first, so the wrapper
        // adds behaviour without dropping it.
        final View.OnFocusChangeListener usernameFocusListener = mUsernameEt.getOnFocusChangeListener();
        mUsernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (usernameFocusListener != null) {
                    usernameFocusListener.onFocusChange(v, hasFocus);
                }
                // Runs on any focus change of this field, gaining or losing, and always shows the
                // "on" head image.
                mHeadIv.setImageResource(R.drawable.login_head_on);

            }
        });
        mUsernameEt.setOnEditorActionListener(this);

        final View.OnFocusChangeListener passwordFocusListener = mPasswordEt.getOnFocusChangeListener();
        mPasswordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (passwordFocusListener != null) {
                    passwordFocusListener.onFocusChange(v, hasFocus);
                }
                // The password field shows the "off" head image on any focus change.
                mHeadIv.setImageResource(R.drawable.login_head_off);
            }
        });
        mPasswordEt.setOnEditorActionListener(this);

        final View.OnFocusChangeListener verifyFocusListener = mVerifyEt.getOnFocusChangeListener();
        mVerifyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (verifyFocusListener != null) {
                    verifyFocusListener.onFocusChange(v, hasFocus);
                }

                mHeadIv.setImageResource(R.drawable.login_head_on);
            }
        });
        mVerifyEt.setOnEditorActionListener(this);

        // A remembered mobile number is filled in and focus jumps to the password field, so the
        // user only has to type the password.
        final String mobile = UserSession.getInstance().getLoginMobile();
        if (!TextUtils.isEmpty(mobile)) {
            mUsernameEt.setText(mobile);
            mPasswordEt.requestFocus();
        }

        // At most one flag marks the earlier sign-in type: 1 shows the Weibo flag, 2 WeChat, 3 QQ;
        // any other value shows none.
        int userType2 = UserSession.getInstance().getUserType();
        if (userType2 == 1) {
            mLoginWeiboFlag.setVisibility(View.VISIBLE);
        } else if (userType2 == 2) {
            mLoginWechatFlag.setVisibility(View.VISIBLE);
        } else if (userType2 == 3) {
            mLoginQQFlag.setVisibility(View.VISIBLE);
        }

        String accountTypesText = UserInfoDao.getAccountTypesText();
        // The hint listing earlier login methods on this device is shown only when the text is not
        // empty.
        if (!accountTypesText.equals("")){
            mModeTypeTv.setVisibility(View.VISIBLE);
            mModeTypeTv.setText("本设备曾用登录方式有："+accountTypesText);
        }

        // The first mode is applied without animation, so the screen opens already in its final
        // layout.
        setMode(mode, false);
        // Quick-login probing starts only after the form is fully set up, since its callback posts
        // through mHeadIv.
        initJpushQuickLogin(mPresenter);
    }

    public void setMode(Mode mode) {
        // Mode switches made by the user are animated.
        setMode(mode, true);
    }

    public void setMode(final Mode mode, final boolean animated) {
        // Reset so the offset of the previous mode is not carried into the new one; the fold
        // runnable below adds to this value.
        mActionLlTranslationY = 0;

        mUsernameEt.setHint(mode.usernameHint);
        // The watchers of the mode shown so far are removed before the new ones are added, so a
        // mode left behind no longer switches or greys the form (and re-entering a mode does not
        // register its watchers twice).
        if (mMode != null) {
            mUsernameEt.removeTextChangedListener(mMode.usernameWatcher);
            mPasswordEt.removeTextChangedListener(mMode.passwordWatcher);
            mVerifyEt.removeTextChangedListener(mMode.verifyWatcher);
        }
        mMode = mode;
        // A null watcher means the mode does not track that field, so nothing is attached.
        if (mode.usernameWatcher != null) {
            mUsernameEt.addTextChangedListener(mode.usernameWatcher);
        }
        mUsernameEt.setInputType(mode.usernameInputType);
        mUsernameEt.setImeOptions(mode.usernameImeOptions);

        // Password and code are cleared on every switch while the username is kept, so the account
        // typed carries across modes. The new watchers are already attached, so clearing
        // re-evaluates the button.
        mPasswordEt.setText("");
        mPasswordEt.setHint(mode.passwordHint);
        if (mode.passwordWatcher != null) {
            mPasswordEt.addTextChangedListener(mode.passwordWatcher);
        }
        mPasswordEt.setInputType(mode.passwordInputType);
        mPasswordEt.setImeOptions(mode.passwordImeOptions);

        mVerifyEt.setText("");
        mVerifyEt.setHint(mode.verifyHint);
        if (mode.verifyWatcher != null) {
            mVerifyEt.addTextChangedListener(mode.verifyWatcher);
        }
        // Replaced on every switch and null for modes without verification, so the send button
        // never keeps an old mode's action.
        mSendVerificationBtn.setOnClickListener(mode.sendVerificationListener);
        mVerifyEt.setInputType(mode.verifyInputType);
        mVerifyEt.setImeOptions(mode.verifyImeOptions);

        // Deferred by post so the row's height is read later rather than during this call.
        // animFold adds 0 when the row is shown, or minus its height when it is hidden (a 150 px
        // row gives -150).
        mVerifyLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionLlTranslationY = mActionLlTranslationY + animFold(mode.verifyHint != null, mVerifyLayout, animated);
            }
        });

        // Text and action of the main button come from the mode, and its enabled state is computed
        // at once from the current field contents.
        mLoginBtn.setText(mode.okBtnText);
        mLoginBtn.setOnClickListener(mode.okClickListener);
        resetLoginBtnState(mode);

        mForgotPasswordTv.setText(mode.forgotPasswordText);
        // A null text hides the link entirely; any other value, even an empty one, leaves it
        // visible.
        mForgotPasswordTv.setVisibility(mode.forgotPasswordText != null ? View.VISIBLE : View.GONE);
        mForgotPasswordTv.setOnClickListener(mode.forgotPasswordListener);

        mSignUpTv.setText(mode.signUpText);
        mSignUpTv.setVisibility(mode.signUpText != null ? View.VISIBLE : View.GONE);
        mSignUpTv.setOnClickListener(mode.signUpListener);

        // anim translationY
        mActionLl.post(new Runnable() {
            @Override
            public void run() {
                // Posted after the fold runnable, so it runs after it and reads the finished
                // offset. Animated switches slide over 300 ms; the first layout jumps straight to
                // the offset.
                if (animated) {
                    mActionLl.animate().translationY(mActionLlTranslationY).setDuration(300);
                } else {
                    mActionLl.setTranslationY(mActionLlTranslationY);
                }
            }
        });

        // show other login
        mOtherLoginLl.setVisibility(mode.type == MODE_LOGIN.type ? View.VISIBLE : View.GONE);
        // The third-party login row, set just above, appears only in login mode; setModeState then
        // decides on the agreement row for this mode's type.
        setModeState(mode.type);
    }

    /**
     * Each field error method below focuses the offending field, opens the keyboard and shows the
     * message as the field's error; the presenter calls them after its own checks.
     */
    public void onErrorEmptyUsername() {
        setFocus(mUsernameEt).setError("邮箱或昵称不能为空呀!");
    }

    public void onErrorEmptyEmail() {
        setFocus(mUsernameEt).setError("邮箱不能为空呀!");
    }

    public void onErrorEmptyPhoneNum() {
        setFocus(mUsernameEt).setError("手机号不能为空呀!");
    }

    public void onErrorInvalidEmail() {
        setFocus(mUsernameEt).setError("亲, 邮箱格式不正确!");
    }

    public void onErrorInvalidPhoneNum() {
        setFocus(mUsernameEt).setError("亲, 请输入地球手机号码!");
    }

    public void onErrorEmptyPassword() {
        setFocus(mPasswordEt).setError("密码捏?");
    }

    public void onErrorInvalidLengthPassword() {
        setFocus(mPasswordEt).setError("密码必须是6-20位!");
    }

    public void onErrorEmptyVerification() {
        setFocus(mVerifyEt).setError("验证码捏?");
    }

    public void onErrorVerification() {
        setFocus(mVerifyEt).setError("验证码错啦!");
    }

    /**
     * Messages not tied to a field are shown as a toast for 1000 ms.
     */
    public void onError(String message) {
        ToastUtils.showToast(mPresenter, message, 1000L);
    }

    /**
     * Setting the text fires the verify watcher, so the main button state updates as if the user
     * had typed the code.
     */
    public void setVerification(String verification) {
        mVerifyEt.setText(verification);
    }

    /**
     * Disables the send button with gray outline styling and counts down in one-second steps. With
     * second = 60 the timer runs 60000 ms; at 42500 ms left the button reads "42s". When the time
     * runs out, the button is re-enabled with white filled styling and resend text.
     */
    public void beginVerifyWait(int second) {
        mSendVerificationBtn.setEnabled(false);
        mSendVerificationBtn.setTextColor(mPresenter.getResources().getColor(R.color.common_gray));
        mSendVerificationBtn.setBackgroundResource(R.drawable.shape_round);
        // second * 1000 is int arithmetic before widening to long.
        mVerifyWaiter = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendVerificationBtn.setText(String.format("%ds", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mSendVerificationBtn.setEnabled(true);
                mSendVerificationBtn.setTextColor(mPresenter.getResources().getColor(R.color.common_white));
                mSendVerificationBtn.setBackgroundResource(R.drawable.shape_round_fill);
                mSendVerificationBtn.setText("再发一遍");
            }
        }.start();
    }

    /**
     * cancel stops the ticks but does not call onFinish, so it is called directly to restore the
     * button at once. Without any earlier wait this does nothing.
     */
    public void endVerifyWait() {
        if (mVerifyWaiter != null) {
            mVerifyWaiter.cancel();
            mVerifyWaiter.onFinish();
        }
    }

    /**
     * The unchecked cast takes its type from the assignment target, so an id that points at
     * another widget type fails with ClassCastException at the caller.
     */
    private <T extends View> T findView(@IdRes int resId) {
        return (T) mPresenter.findViewById(resId);
    }

    private EditText setFocus(EditText editText) {
        return setFocus(editText, true);
    }

    /**
     * Returns the same field so callers can chain setError. Passing false makes the field
     * unfocusable and clears its focus.
     */
    private EditText setFocus(EditText editText, boolean focus) {
        editText.setFocusable(focus);
        editText.setFocusableInTouchMode(focus);
        if (focus) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mPresenter.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags 0 request the keyboard without any forced or implicit option.
            imm.showSoftInput(editText, 0);
        } else {
            editText.clearFocus();
        }
        return editText;
    }

    /**
     * A true first argument shows the view and returns 0. False makes it INVISIBLE, which keeps
     * its space in the layout, and returns minus its current height so the caller can move the
     * content below up by that much. effect adds a 300 ms alpha animation.
     */
    private int animFold(boolean fold, View view, boolean effect) {

        int height = 0;
        if (fold) {
            if (effect) {
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1).setDuration(300);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (effect) {
                view.setVisibility(View.INVISIBLE);
                view.animate().alpha(0).setDuration(300);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            // getHeight is the measured height, e.g. a 150 px row gives -150; an unmeasured view
            // gives 0 and nothing moves.
            height -= view.getHeight();
        }
        return height;
    }

    /**
     * The mode's OkBtnState decides: true gives an enabled button with white text on a filled
     * shape, false a disabled one with gray text on an outline. The watchers call this after every
     * edit.
     */
    private void resetLoginBtnState(Mode mode) {
        if (mode.okBtnState.call()) {
            mLoginBtn.setEnabled(true);
            mLoginBtn.setTextColor(mPresenter.getResources().getColor(R.color.common_white));
            mLoginBtn.setBackgroundResource(R.drawable.shape_round_fill);
        } else {
            mLoginBtn.setEnabled(false);
            mLoginBtn.setTextColor(mPresenter.getResources().getColor(R.color.common_gray));
            mLoginBtn.setBackgroundResource(R.drawable.shape_round);
        }
    }
    public boolean isAgree(){
       // True once the agreement row has been toggled to selected an odd number of times.
       return ivAgree.isSelected();
    }

  /**
   * Hides the agreement row first, so only types 10 and 30 (login and register here) show it, both
   * with the same leading text; any other type leaves it hidden.
   */
  public void setModeState(int type){
        llAgree.setVisibility(View.GONE);
        switch (type){
            case 10:
                llAgree.setVisibility(View.VISIBLE);
                tvAgreePre.setText("登录即代表你同意");
                break;
            case 30:
                llAgree.setVisibility(View.VISIBLE);
                tvAgreePre.setText("登录即代表你同意");
                break;
            default:
                break;
        }
  }

    private void initJpushQuickLogin(Activity activity) {
        // Pre-login runs only when the SDK reports verification as available on this device; the
        // argument 0 is passed to it unchanged.
        if (JVerificationInterface.checkVerifyEnable(activity)) {
            long startTime = System.currentTimeMillis();
            JVerificationInterface.preLogin(activity, 0, new PreLoginListener() {
                @Override
                public void onResult(int code, String content) {
                    Log.i("GGGGpreLogin", "[ " + code + " ]message=" + content);
                    long l = System.currentTimeMillis();
                    // The delay makes the quick-login screen open no sooner than DELAY_TIME after
                    // the start. A result after 500 ms waits 800 ms; a result after 2000 ms gives
                    // -700, which is clamped to 0.
                    long sd=l-startTime;
                    long delayMillis = DELAY_TIME - sd;
                    if (delayMillis < 0) { delayMillis = 0; }
                    // Only code 7000 opens quick login; every other code is just logged and the
                    // normal form stays.
                    if (code == 7000) {
                        // Posting through a view runs the launch on the UI thread, whatever thread
                        // the callback arrives on.
                        mHeadIv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QuickLoginActivity.invoke(activity,"");
                            }
                        },delayMillis );
                    }
                }
            });
        }
        // This second availability check only feeds the log.
        Log.i("GGGGVerifyEnable", ":" + JVerificationInterface.checkVerifyEnable(activity));
    }

    /**
     * Plain holder of one form's configuration, read field by field by setMode; a null text,
     * watcher or listener means that part is absent from the form.
     */
    static class Mode {

        /**
         * Predicate over the current field contents that decides whether the main button is
         * enabled.
         */
        public interface OkBtnState {
            boolean call();
        }
        /**
         * Numeric id compared by setMode and setModeState; the modes here use 10 for login, 20 for
         * email recovery, 21 for phone recovery and 30 for registration.
         */
        public int type;
        public String usernameHint;
        public TextWatcher usernameWatcher;
        public int usernameInputType;
        public int usernameImeOptions;

        public String passwordHint;
        public TextWatcher passwordWatcher;
        public int passwordInputType;
        public int passwordImeOptions;

        /**
         * A non-null hint shows the verification row; null hides it and moves the action block up.
         */
        public String verifyHint;
        public TextWatcher verifyWatcher;
        public View.OnClickListener sendVerificationListener;
        public int verifyInputType;
        public int verifyImeOptions;


        public String okBtnText;
        public View.OnClickListener okClickListener;
        public OkBtnState okBtnState;

        public String forgotPasswordText;
        public View.OnClickListener forgotPasswordListener;

        public String signUpText;
        public View.OnClickListener signUpListener;

        /**
         * Stores every argument as given, grouped as username, password, verification, main
         * button, forgot-password link and sign-up link.
         */
        public Mode(int type,
                    String usernameHint,
                    TextWatcher usernameWatcher,
                    int usernameInputType,
                    int usernameImeOptions,

                    String passwordHint,
                    TextWatcher passwordWatcher,
                    int passwordInputType,
                    int passwordImeOptions,

                    String verifyHint,
                    TextWatcher verifyWatcher,
                    View.OnClickListener sendVerificationListener,
                    int verifyInputType,
                    int verifyImeOptions,

                    String okBtnText,
                    View.OnClickListener okClickListener,
                    OkBtnState okBtnState,

                    String forgotPasswordText,
                    View.OnClickListener forgotPasswordListener,

                    String signUpText,
                    View.OnClickListener signUpListener) {
            this.type = type;

            this.usernameHint = usernameHint;
            this.usernameWatcher = usernameWatcher;
            this.usernameInputType = usernameInputType;
            this.usernameImeOptions = usernameImeOptions;

            this.passwordHint = passwordHint;
            this.passwordWatcher = passwordWatcher;
            this.passwordInputType = passwordInputType;
            this.passwordImeOptions = passwordImeOptions;

            this.verifyHint = verifyHint;
            this.verifyWatcher = verifyWatcher;
            this.sendVerificationListener = sendVerificationListener;
            this.verifyInputType = verifyInputType;
            this.verifyImeOptions = verifyImeOptions;

            this.okBtnText = okBtnText;
            this.okClickListener = okClickListener;
            this.okBtnState = okBtnState;

            this.forgotPasswordText = forgotPasswordText;
            this.forgotPasswordListener = forgotPasswordListener;

            this.signUpText = signUpText;
            this.signUpListener = signUpListener;
        }
    }

    /**
     * An instance field rather than static, because its listeners use this view's widgets and
     * presenter. Login mode has username and password and no verification row; the button is
     * enabled when both fields are non-empty.
     */
    public final Mode MODE_LOGIN = new Mode(10,
            "账号", new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Referring to MODE_LOGIN inside its own initializer works because the reference is
            // read only when text changes, after construction.
            resetLoginBtnState(MODE_LOGIN);
        }
    },
            InputType.TYPE_CLASS_TEXT,
            EditorInfo.IME_ACTION_NEXT,
            "密码",
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetLoginBtnState(MODE_LOGIN);
                }
            },
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            EditorInfo.IME_ACTION_DONE,
            null,
            null,
            null,
            InputType.TYPE_NULL,
            EditorInfo.IME_ACTION_NONE,
            "登录",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    String password = mPasswordEt.getText().toString();
                    // Raw text and the agreement state go to the presenter, which does the
                    // validation and reports back through the onError methods.
                    mPresenter.loginPhone(username, password, ivAgree.isSelected());
                }
            },
            new Mode.OkBtnState() {
                @Override
                public boolean call() {
                    String username = mUsernameEt.getText().toString();
                    String password = mPasswordEt.getText().toString();
                    return !TextUtils.isEmpty(username)
                            && !TextUtils.isEmpty(password);
                }
            },
            "忘记密码?",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    if (username.contains("@")) {
                        setMode(MODE_FORGET_PASSWORD_EMAIL);
                    } else {
                        setMode(MODE_FORGET_PASSWORD_PHONE);
                    }
                }
            },
            "快速注册",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(MODE_REGISTER);
                }
            });

    /**
     * Email recovery uses only the username field: no password watcher and no verification row.
     * The button sends the username to recoverPasswordEmail, and the forgot link leads back to
     * login.
     */
    public final Mode MODE_FORGET_PASSWORD_EMAIL = new Mode(20,
            "账号", new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String s1 = mUsernameEt.getText().toString();
            // Removing the "@" switches to phone recovery as the user types, e.g. editing "a@b" to
            // "ab".
            if (!s1.contains("@")) {
                setMode(MODE_FORGET_PASSWORD_PHONE);
            }
            // Reads mMode rather than this mode, so after a switch in the line above the new
            // mode's rule decides the button.
            resetLoginBtnState(mMode);
        }
    },
            InputType.TYPE_CLASS_TEXT,
            EditorInfo.IME_ACTION_DONE,
            null,
            null,
            InputType.TYPE_NULL,
            EditorInfo.IME_ACTION_NONE,
            null,
            null,
            null,
            InputType.TYPE_NULL,
            EditorInfo.IME_ACTION_NONE,
            "通过邮箱找回",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    mPresenter.recoverPasswordEmail(username);
                }
            },
            new Mode.OkBtnState() {
                @Override
                public boolean call() {
                    String username = mUsernameEt.getText().toString();
                    // Enabled as soon as the username is non-empty; the presenter checks the
                    // format.
                    return !TextUtils.isEmpty(username);
                }
            },
            "返回登录",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(MODE_LOGIN);
                }
            },
            "",
            null);

    /**
     * Phone recovery collects the account, a new password and a verification code; the send button
     * requests a code for the typed username through sendForgetPasswordVerification.
     */
    public final Mode MODE_FORGET_PASSWORD_PHONE = new Mode(21,
            "账号", new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = mUsernameEt.getText().toString();
            // Mirror of the email mode: typing an "@" switches to email recovery.
            if (username.contains("@")) {
                setMode(MODE_FORGET_PASSWORD_EMAIL);
            }
            resetLoginBtnState(mMode);
        }
    },
            InputType.TYPE_CLASS_TEXT,
            EditorInfo.IME_ACTION_NEXT,
            "新密码",
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetLoginBtnState(MODE_FORGET_PASSWORD_PHONE);
                }
            },
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            EditorInfo.IME_ACTION_NEXT,
            "验证码",
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetLoginBtnState(MODE_FORGET_PASSWORD_PHONE);
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    mPresenter.sendForgetPasswordVerification(username);
                }
            },
            InputType.TYPE_CLASS_NUMBER,
            EditorInfo.IME_ACTION_DONE,
            "找回密码",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    String password = mPasswordEt.getText().toString();
                    String verification = mVerifyEt.getText().toString();
                    mPresenter.recoverPasswordPhone(username, password, verification);
                }
            },
            new Mode.OkBtnState() {
                @Override
                public boolean call() {
                    String username = mUsernameEt.getText().toString();
                    String password = mPasswordEt.getText().toString();
                    String verification = mVerifyEt.getText().toString();
                    // All three fields must be non-empty and the code exactly 4 characters long:
                    // "123" leaves the button disabled, "1234" enables it.
                    return !TextUtils.isEmpty(username)
                            && !TextUtils.isEmpty(password)
                            && !TextUtils.isEmpty(verification) && verification.length() == 4;
                }
            },
            "返回登录",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMode(MODE_LOGIN);
                }
            },
            "",
            null);

    /**
     * Registration uses a phone keypad for the username, a password and a numeric code; the button
     * sends all three and the agreement state to register.
     */
    public final Mode MODE_REGISTER = new Mode(30,
            "手机号", new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            resetLoginBtnState(MODE_REGISTER);
        }
    },
            InputType.TYPE_CLASS_PHONE,
            EditorInfo.IME_ACTION_NEXT,
            "密码",
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetLoginBtnState(MODE_REGISTER);
                }
            },
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            EditorInfo.IME_ACTION_NEXT,
            "验证码",
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetLoginBtnState(MODE_REGISTER);
                }
            },
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    mPresenter.sendRegisterVerification(username);
                }
            },
            InputType.TYPE_CLASS_NUMBER,
            EditorInfo.IME_ACTION_DONE,
            "登录",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mUsernameEt.getText().toString();
                    String password = mPasswordEt.getText().toString();
                    String verification = mVerifyEt.getText().toString();
                    mPresenter.register(username, password, verification, ivAgree.isSelected());
                }
            },
            new Mode.OkBtnState() {
                @Override
                public boolean call() {
                    // Enabled when the phone field is non-empty and the code has exactly 4
                    // characters, e.g. "12345" with "1234".
                    String username = mUsernameEt.getText().toString();
                    String password = "1";
                    String verification = mVerifyEt.getText().toString();
                    return !TextUtils.isEmpty(username)
                            && !TextUtils.isEmpty(password)
                            && !TextUtils.isEmpty(verification) && verification.length() == 4;
                }
            },
            "",
            null,
            "",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

    /**
     * Minimum time in milliseconds between starting pre-login and launching the quick-login
     * screen.
     */
    public static final long DELAY_TIME = 1300;


}
