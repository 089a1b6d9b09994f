/*
 * Shows a full-screen menu with three entries (messages, service shop, feedback) that each open a
 * screen and then close the menu. Red-dot badges are set once at creation, from the two
 * constructor flags and the customer-service unread count, and tapping an entry hides its badge.
 * The message and shop entries need a logged-in session and otherwise show a login prompt instead.
 * Every entry click dismisses the menu and then reports an analytics event, while tapping the
 * background container or the close button only dismisses.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.aldator.timiclient.R;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.news.NewsActivity;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.PaidServiceActivity;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.utils.CustServiceHelper;

public class HomeMenuDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Both flags are read only in initView, so the badges reflect the values given at
     * construction.
     */
    private boolean hasNews;
    private boolean hasWelfares;

    private View iv_dot_msg, iv_dot_shop, iv_dot_feedback;

    public HomeMenuDialog(@NonNull Context context, boolean hasNews, boolean hasWelfares) {
        super(context, R.style.DialogStyle);
        mContext = context;
        this.hasNews = hasNews;
        this.hasWelfares = hasWelfares;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because window features cannot be
        // requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_menu);
        Window m = getWindow();
        // Passing 0 sets no animation style, so the menu appears and closes without a window
        // transition.
        m.setWindowAnimations(0);
        WindowManager.LayoutParams p = m.getAttributes();
        // MATCH_PARENT in both dimensions makes the dialog cover the screen, which lets
        // rl_container work as a tap-anywhere-to-dismiss area.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        m.setAttributes(p);

        initView();
    }

    private void initView() {
        findViewById(R.id.ll_msg).setOnClickListener(this);
        findViewById(R.id.ll_shop).setOnClickListener(this);
        findViewById(R.id.ll_feedback).setOnClickListener(this);
        findViewById(R.id.rl_container).setOnClickListener(this);
        findViewById(R.id.fl_close).setOnClickListener(this);

        iv_dot_msg = findViewById(R.id.iv_dot_msg);
        iv_dot_shop = findViewById(R.id.iv_dot_shop);
        iv_dot_feedback = findViewById(R.id.iv_dot_feedback);
        if (hasNews)
            iv_dot_msg.setVisibility(View.VISIBLE);
        if (hasWelfares)
            iv_dot_shop.setVisibility(View.VISIBLE);
        // The unread count is read once here, so messages that arrive while the menu is open do
        // not show the badge.
        if (CustServiceHelper.getInstance().getUnreadCount() > 0)
            iv_dot_feedback.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_container:
            case R.id.fl_close:
                dismiss();
                break;
            case R.id.ll_msg:
                // The badge is hidden only when the screen actually opens; in the login-prompt
                // branch it stays visible.
                if (UserSession.getInstance().isLoggedIn()) {
                    NewsActivity.startActivity(mContext);
                    iv_dot_msg.setVisibility(View.GONE);
                } else {
                    new LoginPromptDialog(mContext).show();
                }
                dismiss();
                AnalyticsReporter.reportAppClick(mContext, "消息", "首页更多菜单", null);
                break;
            case R.id.ll_shop:
                if (UserSession.getInstance().isLoggedIn()) {
                    PaidServiceActivity.invoke(mContext);
                    iv_dot_shop.setVisibility(View.GONE);
                } else {
                    new LoginPromptDialog(mContext).show();
                }
                dismiss();
                AnalyticsReporter.reportAppClick(mContext, "服务商城", "首页更多菜单", null);
                break;
            case R.id.ll_feedback:
                // Unlike the other two entries, feedback opens without a login check.
                LocalStatsLogger.logSettingHelpFeedback();
                FaqAndFeedbackActivity.startActivity(mContext, true);
                iv_dot_feedback.setVisibility(View.GONE);
                dismiss();
                AnalyticsReporter.reportAppClick(mContext, "反馈建议", "首页更多菜单", null);
                break;
        }
    }
}
