/*
 * Lets the user either set a first password or change an existing one, chosen by a boolean extra
 * that startActivity writes. initview reads that extra once and gives the single button one of two
 * click handlers. Each handler trims the fields, runs its checks in a fixed order and shows a
 * toast for the first failure, then calls BillApiClient with the session user id. Success shows a
 * toast and closes the screen; failure shows the server message and leaves the form open for
 * another try. Only the change path marks the session with setPasswordChanged.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.DialogUtils;

/**
 * Description:修改密码
 */

public class ModificationPsdActivity extends BaseActivity {

    /**
     * Intent key for the mode flag; when it is absent getBooleanExtra falls back to false, so the
     * screen opens in change mode.
     */
    private static final String EXTRA_SET_OR_CHANGE_PASSWORD = "EXTRA_SET_OR_CHANGE_PASSWORD";
    private TitleView mTitleView;
    private EditText psd_old, psd_new, psd_repeat;
    private Button psd_change;
    /**
     * Row that holds the old-password field; in set mode it is hidden, so only the new and repeat
     * fields show.
     */
    private View psd_old_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_psd);
        initview();
    }

    private void initview() {
        mTitleView = (TitleView) findViewById(R.id.title);
        psd_old_container = findViewById(R.id.psd_old_container);
        psd_old = (EditText) findViewById(R.id.psd_old);
        psd_new = (EditText) findViewById(R.id.psd_new);
        psd_repeat = (EditText) findViewById(R.id.psd_repeat);
        psd_change = (Button) findViewById(R.id.psd_change);

        // true means set mode, where no old password is asked for; false means change mode.
        boolean isSetPassword = getIntent().getBooleanExtra(EXTRA_SET_OR_CHANGE_PASSWORD, false);
        if (isSetPassword) {
            mTitleView.setTitle("设置密码");
            psd_old_container.setVisibility(View.GONE);
            psd_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String new_password = psd_new.getText().toString().trim();
                    String again_new_password = psd_repeat.getText().toString().trim();
                    // Checks stop at the first failure, so an empty field gets the empty message
                    // rather than the length one. Lengths are measured after trim, so "  abc  "
                    // counts as 3 characters.
                    if (new_password.length() == 0) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "新密码不能为空！");
                    } else if (new_password.length() < 6 || new_password.length() > 20) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "密码必须是6-20位！");
                    } else if (!new_password.equals(again_new_password)) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "两次密码不一致");
                    } else {
                        // The loading dialog opens before the request and both callbacks hide it.
                        // Any new exit path must also call dismissLoading.
                        DialogUtils.showLoading(ModificationPsdActivity.this, "正在加载...");
                        BillApiClient.getInstance()
                                .setPassword(UserSession.getInstance().getUserId(), new_password)
                                .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                                    @Override
                                    public void onSuccess(ResponseBase responseBase) {
                                        super.onSuccess(responseBase);
                                        DialogUtils.dismissLoading();
                                        DialogUtils.showToast(ModificationPsdActivity.this, "密码设置成功");
                                        ModificationPsdActivity.this.finish();
                                    }

                                    @Override
                                    public void onErrorMessage(String message) {
                                        super.onErrorMessage(message);
                                        DialogUtils.dismissLoading();
                                        // The activity stays open with the typed values, so the
                                        // user can correct them and submit again.
                                        DialogUtils.showToast(ModificationPsdActivity.this, message);
                                    }
                                });
                    }
                }
            });

        } else {
            mTitleView.setTitle("修改密码");
            psd_old_container.setVisibility(View.VISIBLE);
            psd_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String old_password = psd_old.getText().toString().trim();
                    String new_password = psd_new.getText().toString().trim();
                    String again_new_password = psd_repeat.getText().toString().trim();
                    // The old password is only checked for being non-empty here; it is sent to the
                    // server unchanged by changePassword.
                    if (old_password.length() == 0) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "原密码不能为空！");
                    } else if (new_password.length() == 0) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "新密码不能为空！");
                    } else if (new_password.length() < 6 || new_password.length() > 20) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "密码必须是6-20位！");
                    } else if (!new_password.equals(again_new_password)) {
                        DialogUtils.showToast(ModificationPsdActivity.this, "两次密码不一致");
                    } else {
                        // Same loading rule as set mode: both callbacks below call dismissLoading.
                        DialogUtils.showLoading(ModificationPsdActivity.this, "正在加载...");
                        BillApiClient.getInstance()
                                .changePassword(UserSession.getInstance().getUserId(), old_password, new_password)
                                .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                                    @Override
                                    public void onSuccess(ResponseBase responseBase) {
                                        super.onSuccess(responseBase);
                                        DialogUtils.dismissLoading();
                                        DialogUtils.showToast(ModificationPsdActivity.this, "密码修改成功");
                                        // Set only in change mode and only after the server
                                        // reports success; the set-password path never calls it.
                                        UserSession.getInstance().setPasswordChanged(true);
                                        ModificationPsdActivity.this.finish();
                                    }

                                    @Override
                                    public void onErrorMessage(String message) {
                                        super.onErrorMessage(message);
                                        DialogUtils.dismissLoading();
                                        DialogUtils.showToast(ModificationPsdActivity.this, message);
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Entry point for other screens: pass true to set a password without asking for the old one,
     * or false to change it.
     */
    public static void startActivity(Context context, boolean isSetPassword) {
        Intent intent = new Intent(context, ModificationPsdActivity.class);
        intent.putExtra(EXTRA_SET_OR_CHANGE_PASSWORD, isSetPassword);
        context.startActivity(intent);
    }
}
