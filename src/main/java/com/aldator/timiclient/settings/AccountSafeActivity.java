package com.aldator.timiclient.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.BindEmailActivity;
import com.aldator.timiclient.ui.BindPhoneActivity2;
import com.aldator.timiclient.ui.CountPasswordActivity;
import com.aldator.timiclient.ui.ModificationPsdActivity;

/**
 * Account security: phone and e-mail binding, the login password (set when the account has none,
 * otherwise change) and the book password asked at start-up. Opened from the personal center and
 * by timi://account_security, both only when logged in.
 */
public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPhoneTv;
    private TextView mEmailTv;
    private TextView mPasswordTv;
    private CheckBox mBookPasswordCb;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AccountSafeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("账户安全");
        setContentView(R.layout.activity_account_safe);
        mPhoneTv = (TextView) findViewById(R.id.tv_account_phone);
        mEmailTv = (TextView) findViewById(R.id.tv_account_email);
        mPasswordTv = (TextView) findViewById(R.id.tv_account_password);
        mBookPasswordCb = (CheckBox) findViewById(R.id.cb_account_book_password);
        findViewById(R.id.ll_account_phone).setOnClickListener(this);
        findViewById(R.id.ll_account_email).setOnClickListener(this);
        findViewById(R.id.ll_account_password).setOnClickListener(this);
        findViewById(R.id.ll_account_book_password).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each screen opened from here changes the session, so the rows are read again on return.
        refresh();
    }

    private void refresh() {
        UserSession session = UserSession.getInstance();
        mPhoneTv.setText(session.isUserMobileVerified() ? session.getUserMobile() : "未绑定");
        mEmailTv.setText(session.isUserEmailVerified() ? session.getUserEmail() : "未绑定");
        mPasswordTv.setText(hasPassword() ? "修改密码" : "设置密码");
        mBookPasswordCb.setChecked(!TextUtils.isEmpty(session.getGesturePassword()));
    }

    private boolean hasPassword() {
        User user = UserSession.getInstance().getCurrentUser();
        return user != null && user.getHasPassword() != 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account_phone:
                BindPhoneActivity2.startActivity(this);
                break;
            case R.id.ll_account_email:
                BindEmailActivity.startActivity(this);
                break;
            case R.id.ll_account_password:
                ModificationPsdActivity.startActivity(this, !hasPassword());
                break;
            case R.id.ll_account_book_password:
                // A set book password is turned off here; otherwise the four-digit entry opens
                // and stores one once it is typed twice alike.
                if (!TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())) {
                    UserSession.getInstance().setGesturePassword("");
                    refresh();
                } else {
                    startActivity(new Intent(this, CountPasswordActivity.class));
                }
                break;
        }
    }
}
