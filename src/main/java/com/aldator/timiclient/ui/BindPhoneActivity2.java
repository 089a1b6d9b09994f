/*
 * Phone-binding screen with a verification-code flow. Sending a code starts a 60-second countdown
 * that locks the send button. The bind button is enabled only when the code field holds exactly
 * four characters. Binding posts phone and code; on success it updates the session's mobile and
 * verified flag and the customer-service helper, then finishes. A skip extra changes the tip text
 * for callers that require binding.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.CustServiceHelper;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.RequestProgressDialog;
import com.aldator.timiclient.utils.StringUtils;

public class BindPhoneActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Intent flag set by startActivityWithSkip; when true, initView replaces the tip text and
     * passes 0 as the title's left image.
     */
    private static final String EXTRA_SKIP = "EXTRA_SKIP";
    private TitleView mTitleView;
    private TextView mTipTv;
    private EditText mPhoneEt;
    private EditText mVerifyEt;
    private Button mSendBtn, mBindBtn;

    /**
     * One timer instance is reused for every send: start restarts it, and onDestroy cancels it so
     * no tick touches the button after the screen goes.
     */
    private TimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        // 60,000 ms total with 1,000 ms ticks; the label uses integer division, e.g. 42,700 ms
        // left shows 42s.
        mTimeCount = new TimeCount(60000, 1000);
        initView();
    }

    @Override
    protected void onDestroy() {
        mTimeCount.cancel();
        super.onDestroy();
    }

    private void initView() {
        mTitleView = ($(R.id.view_title));
        mTipTv = ($(R.id.tv_tip));
        mPhoneEt = ($(R.id.et_phone));
        mVerifyEt = ($(R.id.et_verify));
        mSendBtn = ($(R.id.btn_send_verification));
        mBindBtn = ($(R.id.btn_bind_phone));

        mSendBtn.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);

        mVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters enables binding; any other length, including after a
                // deletion, disables it again.
                setBindBtnState(s.length() == 4);
            }
        });
        // Runs before the skip check, so the skip message, when present, replaces the old-phone
        // tip.
        initOldPhoneView();//显示之前的手机号码
        Intent intent = getIntent();
        if (intent!=null){
            if (intent.getBooleanExtra(EXTRA_SKIP,false)){
                mTitleView.setLeftImage(0);
                mTipTv.setText(" 为了您的数据安全，请绑定手机号。");
            }
        }
    }

    /**
     * 如果有之前有号码,显示之前的手机号码
     */
    private void initOldPhoneView() {
        String userMobile = null;
        User currentUser = UserSession.getInstance().getCurrentUser();
        if (null!=currentUser){
            userMobile = currentUser.getMobile();
        }
        // A missing user or an empty mobile both show the benefit text instead of a number.
        if (TextUtils.isEmpty(userMobile)){//为空显示
            mTipTv.setText( "绑定手机号后可以使用该手机号登录, 找回密码。");
        }else{
            mTipTv.setText("现在绑定的手机号是: "+userMobile);
        }
    }

    private void setBindBtnState(boolean enable) {
        if (enable) {
            mBindBtn.setEnabled(true);
            mBindBtn.setBackgroundResource(R.drawable.shape_round_fill);

        } else {
            mBindBtn.setEnabled(false);
            // The disabled look swaps the rounded drawable for a plain gray color; enabling
            // restores the drawable.
            mBindBtn.setBackgroundColor(getResources().getColor(R.color.common_gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_verification:
                sendVerifyCode();
                break;
            case R.id.btn_bind_phone:
                bindPhone();
                break;
            default:
                break;
        }
    }

    private void sendVerifyCode() {
        final String phone = mPhoneEt.getText().toString();
        if (!StringUtils.isEmpty(phone)) {
            // The countdown starts before the request completes, locking resend at once; a failed
            // request resets it through cancelCountdown.
            mTimeCount.start();
            new RequestProgressDialog<>(
                    BillApiClient.getInstance().getVerifyCode(UserSession.getInstance().getUserId(), phone, 3),
                    new EmptyResultSubscriber<ResponseBase>() {

                        @Override
                        public void onSuccess(ResponseBase o) {
                            super.onSuccess(o);
                            mVerifyEt.requestFocus();
                        }

                        @Override
                        public void onErrorMessage(String message) {
                            super.onErrorMessage(message);
                            mTimeCount.cancelCountdown();
                        }
                    },
                    this,
                    "正在发送验证码...",
                    "已发送",
                    "发送失败"
            );
        } else {
            DialogUtils.showToast(BindPhoneActivity2.this, "手机号码是空");
        }
    }

    /**
     * Countdown bound to the send button: ticks disable it and show the remaining seconds, and
     * finish re-enables it with a resend label.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            mSendBtn.setText("再发一次");
            mSendBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSendBtn.setClickable(false);
            mSendBtn.setText(millisUntilFinished / 1000 + "s");

        }

        /**
         * Unlike onFinish, this restores the original label; it is used when sending fails so the
         * user can retry at once.
         */
        public void cancelCountdown() {
            this.cancel();
            mSendBtn.setText("发验证码");
            mSendBtn.setClickable(true);
        }
    }

    private void bindPhone() {
        final String phone = mPhoneEt.getText().toString();
        final String verifyCode = mVerifyEt.getText().toString().trim();
        // Both fields must be non-empty; the code length is not checked again here beyond the
        // button state.
        if (StringUtils.isEmpty(verifyCode)||StringUtils.isEmpty(phone)) {
            DialogUtils.showToast(this, "验证码或手机号不能为空");
            return;
        }
        new RequestProgressDialog<>(
                BillApiClient.getInstance().bindPhone(UserSession.getInstance().getUserId(), phone, verifyCode),
                new EmptyResultSubscriber<ResponseBase>() {
                    @Override
                    public void onSuccess(ResponseBase o) {
                        // The local session and the helper are updated only after the server
                        // accepts the bind, then the screen closes.
                        super.onSuccess(o);
                        UserSession.getInstance().setUserMobile(phone);
                        CustServiceHelper.getInstance().updateMobile(phone);
                        UserSession.getInstance().setUserMobileVerified(true);
                        finish();
                    }
                },
                BindPhoneActivity2.this,
                "正在绑定...",
                "手机绑定成功",
                "绑定失败"
        );
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity2.class);
        context.startActivity(intent);
    }

    /**
     * Variant for flows that require binding; see EXTRA_SKIP.
     */
    public static void startActivityWithSkip(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity2.class);
        intent.putExtra(EXTRA_SKIP, true);
        context.startActivity(intent);
    }

}
