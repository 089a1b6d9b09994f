/*
 * Opens the login screen as soon as it is constructed, and calling show() displays nothing. If the
 * dialog is created, onCreate binds five option views to this listener. Each click starts
 * LoginActivity with the matching action code and the fast-entry flag set, then dismisses the
 * dialog.
 */
package com.aldator.timiclient.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.Window;

import com.aldator.timiclient.R;

public class LoginPromptDialog extends Dialog implements View.OnClickListener {

    private View mGoToLoginView;
    private View mGoToRegisterView;
    private boolean mGoToBookFragment;

    private View mWechatLoginView;
    private View mWeiboLoginView;
    private  View mQQLoginView;

    public LoginPromptDialog(Context context) {
        this(context,false);
    }

    public LoginPromptDialog(Context context, boolean goToBookFragment) {
        super(context);
        // Starts LoginActivity at once with the default login action, before any show() call.
        LoginActivity.invoke(context);
        mGoToBookFragment = goToBookFragment;
    }

    /**
     * Showing has no effect; the constructor has already opened the login screen.
     */
    @Override
    public void show() {
        // do nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_prompt);
        mGoToLoginView = $(R.id.view_go_to_login);
        mGoToRegisterView = $(R.id.view_go_to_register);

        mWechatLoginView = $(R.id.wechat_login);
        mWeiboLoginView = $(R.id.weibo_login);
        mQQLoginView = $(R.id.qq_login);

        mGoToLoginView.setOnClickListener(this);
        mGoToRegisterView.setOnClickListener(this);
        mWechatLoginView.setOnClickListener(this);
        mWeiboLoginView.setOnClickListener(this);
        mQQLoginView.setOnClickListener(this);
    }

    /**
     * Unchecked cast: the return type is inferred from the assignment target, so a wrong id/type
     * pairing fails with ClassCastException at that assignment.
     */
    public <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Every branch passes fast = true, so LoginActivity reports the "FastEnter" entry. It
        // dismisses this dialog right after starting the activity.
        switch (v.getId()) {
            case R.id.view_go_to_login:
                LoginActivity.invokeWithAction(getContext(), LoginActivity.ACTION_LOGIN_PAGE, true);
                dismiss();
                break;

            case R.id.view_go_to_register:
                LoginActivity.invokeWithAction(getContext(), LoginActivity.ACTION_REGISTER_PAGE, true);
                dismiss();
                break;

            case R.id.wechat_login:
                LoginActivity.invokeWithAction(getContext(), LoginActivity.ACTION_WECHAT_LOGIN, true);
                dismiss();
                break;


            case R.id.qq_login:
                LoginActivity.invokeWithAction(getContext(), LoginActivity.ACTION_QQ_LOGIN, true);
                dismiss();
                break;

            case R.id.weibo_login:
                LoginActivity.invokeWithAction(getContext(), LoginActivity.ACTION_WEIBO_LOGIN, true);
                dismiss();
                break;    
        }
    }
}
