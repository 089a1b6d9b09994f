/*
 * Shows the user's credit balance, a list of credit tasks and an optional credit-shop entry. The
 * static invoke overloads check login first and log an analytics event. onCreate wires the views
 * and shows a placeholder task list, and every onResume calls refresh, which sends three separate
 * requests. Each success callback writes to its own views; getCreditShopUrl also stores
 * mResponseCreditShopUrl, which the shop click handlers read. MyCreditAdapter calls refresh again
 * after a task is claimed or acted on, so the screen reloads the same way.
 */
package com.aldator.timiclient.credit.myCredit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.credit.creditIntro.CreditIntroActivity;
import com.aldator.timiclient.domain.AccumulatedCreditTask;
import com.aldator.timiclient.domain.User;
import com.aldator.timiclient.login.LoginActivity;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.manager.ChangeNotifier;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseCompletedCredit;
import com.aldator.timiclient.network.model.ResponseCreditShopUrl;
import com.aldator.timiclient.network.model.ResponseUser;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.ArrayList;

public class MyCreditActivity extends BaseActivity {
    public static void invoke(Activity from) {
        invoke(from, null);
    }

    /**
     * isCanceled is false here, so a logged-out user goes straight to the login screen rather than
     * a prompt dialog.
     */
    public static void invoke(Activity from, String sta_source) {
        invoke(from, sta_source, false);
    }

    /**
     * @param isCanceled 是否弹Dialog
     */
    public static void invoke(Activity from, String sta_source, boolean isCanceled) {
        boolean isLogined = UserSession.getInstance().isLoggedIn();
        // When logged out, this screen is not started: either a prompt dialog (isCanceled true) or
        // the login screen is shown, and the event records is_login as 0.
        if (!isLogined) {
            if (isCanceled) {
                LoginPromptDialog dialog = new LoginPromptDialog(from);
                dialog.show();
            } else {
                LoginActivity.invoke(from);
            }
            staEvent(from, sta_source, 0);
        } else {
            staEvent(from, sta_source, 1);
            Intent intent = new Intent(from, MyCreditActivity.class);
            // onCreate reads this back into the sta_source field.
            intent.putExtra("sta_source", sta_source);
            from.startActivity(intent);
            from.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
        }
    }

    private TitleView mTitleView;
    private RecyclerView mMyCreditRv;
    private MyCreditAdapter mMyCreditAdapter;
    private TextView mCreditTv;
    private TextView mNoDataTv;
    private TextView enter_credit_shop;
    private ImageView iv_activity;
    private ViewGroup mEnterMallVg;
    private NestedScrollView nsView;
    private String sta_source;
    /**
     * Null until the first getCreditShopUrl reply, so gotoActivityDetail ignores clicks made
     * before then.
     */
    private ResponseCreditShopUrl mResponseCreditShopUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);
        sta_source = getIntent().getStringExtra("sta_source");
        mTitleView = (TitleView) findViewById(R.id.title);
        iv_activity = (ImageView) findViewById(R.id.iv_activity);
        enter_credit_shop = (TextView) findViewById(R.id.enter_credit_shop);
        mMyCreditRv = (RecyclerView) findViewById(R.id.rv_credit);
        nsView = (NestedScrollView) findViewById(R.id.nsView);
        mEnterMallVg = (ViewGroup) findViewById(R.id.vg_enter_mall);
        // The shop banner and the ll_enter_activity row both log the same events and call
        // gotoActivityDetail.
        mEnterMallVg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalStatsLogger.logCreditMall();
                AnalyticsReporter.reportCreditStore(MyCreditActivity.this);
                gotoActivityDetail();
            }
        });
        findViewById(R.id.ll_enter_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalStatsLogger.logCreditMall();
                AnalyticsReporter.reportCreditStore(MyCreditActivity.this);
                gotoActivityDetail();
            }
        });
        mCreditTv = (TextView) findViewById(R.id.tv_credit);
        mNoDataTv = (TextView) findViewById(R.id.tv_no_data);

        // The title bar's right action opens the intro screen that explains how to earn credit.
        mTitleView.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                LocalStatsLogger.logCreditHow();
                AnalyticsReporter.reportHowToEarnCredit(MyCreditActivity.this);
                CreditIntroActivity.invoke(MyCreditActivity.this);
            }
        });
        mMyCreditRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // getItemOffsets reserves 1dp below each row. onDraw then draws a light grey line at each
        // child's bottom edge, from x 0 to the child's right edge, so the line falls in that
        // reserved gap.
        mMyCreditRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint mPaint = new Paint();

            {
                mPaint.setColor(0xffefefef);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, AppUtils.dpToPx(1.0F));
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                // Walks the RecyclerView's attached child views, not the adapter's items.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawLine(0, child.getBottom(), child.getRight(), child.getBottom(), mPaint);
                }
            }
        });

        mMyCreditAdapter = new MyCreditAdapter(this);
        mMyCreditRv.setAdapter(mMyCreditAdapter);
        // Adds a placeholder row that refreshTasks replaces. onResume, which runs after onCreate,
        // sends that request.
        initData();
    }

    /**
     * Does nothing until the shop response has arrived. A non-empty url is routed through
     * UrlRouter; otherwise the server's alert text is shown as a toast.
     */
    private void gotoActivityDetail() {
        if (mResponseCreditShopUrl == null) return;
        if (!TextUtils.isEmpty(mResponseCreditShopUrl.url)) {
            UrlRouter.open(MyCreditActivity.this, mResponseCreditShopUrl.url);
        } else {
            Toast.makeText(MyCreditActivity.this, mResponseCreditShopUrl.alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports only when a source was given. user_id is read from the session even on the
     * logged-out path, and isLogin is 0 or 1 as passed by invoke.
     */
    private static void staEvent(Context context, String sta_source, int isLogin) {
        if (!TextUtils.isEmpty(sta_source)) {
            AnalyticsReporter.trackEventWithPairs(context, "CreditIndexPage", new Object[]{"user_id", UserSession.getInstance().getUserId(), "device_id", PrefsManager.getInstance().getDeviceId(), "source", sta_source, "is_login", isLogin});
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, for example after binding a
        // phone or leaving the app market, so the balance and task states reload.
        refresh();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    private void initData() {
        ArrayList<AccumulatedCreditTask> taskes = new ArrayList<>();
        taskes.add(new AccumulatedCreditTask(1, "绑定手机号", 100, 1));
        mMyCreditAdapter.setData(taskes);
    }

    /**
     * Public so the adapter can call it. The three requests are independent, and each updates only
     * its own views when it answers.
     */
    public void refresh() {
        refreshTasks();
        refreshUserInfo();
        requestActivityInfo();
    }

    private void requestActivityInfo() {
        BillApiClient.getInstance().getCreditShopUrl(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseCreditShopUrl>() {
            @Override
            public void onSuccess(ResponseCreditShopUrl result) {
                super.onSuccess(result);
                mResponseCreditShopUrl = result;
                // An empty url hides the shop entry. Otherwise the entry is shown and its title
                // and image are filled from the reply.
                if (TextUtils.isEmpty(result.url)) {
                    mEnterMallVg.setVisibility(View.GONE);
                } else {
                    mEnterMallVg.setVisibility(View.VISIBLE);
                    enter_credit_shop.setText(result.title);
                    ImageUtils.displayImage(iv_activity, result.img);
                }
            }
        });
    }

    private void refreshUserInfo() {

        // The cached user shows a balance at once; the network reply below then overwrites it.
        User user = UserSession.getInstance().getCurrentUser();
        if (user != null) {
            // The shown amount is the credit count times ten, so 12 credits shows "120 她币".
            mCreditTv.setText(String.format("%d 她币", user.getCredits() * 10));
        }
        if (UserSession.getInstance().isLoggedIn()) {
            BillApiClient.getInstance().getUserInfo(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseUser>() {
                @Override
                public void onSuccess(ResponseUser result) {
                    super.onSuccess(result);

                    // Saves the fresh user and notifies change listeners before updating the text,
                    // so the stored session matches what is shown.
                    UserSession.getInstance().saveUser(User.parse(result));
                    ChangeNotifier.getInstance().notifyUserChange();
                    mCreditTv.setText(String.format("%d 她币", result.credits * 10));
                }

                @Override
                public void onErrorMessage(String message) {
                    // Skips the toast only for the exact network-error message; every message
                    // still reaches the base handler.
                    if (!message.equals("网络错误")) {
                        toast(message);
                    }
                    super.onErrorMessage(message);
                }
            });
        }
    }

    private void refreshTasks() {
        // Rebuilds the task list from the task ids the server reports as completed, combined with
        // local session flags.
        BillApiClient.getInstance().getCompletedCredits(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseCompletedCredit>() {
            @Override
            public void onSuccess(ResponseCompletedCredit result) {
                super.onSuccess(result);

                mNoDataTv.setVisibility(View.GONE);
                ArrayList<AccumulatedCreditTask> taskes = new ArrayList<>();
                // Task 1 is status 0 if the server lists it as completed. Otherwise it is 3 if the
                // session has a verified mobile, and 1 if not.
                if (result.data != null && result.data.contains(1)) {
                    taskes.add(new AccumulatedCreditTask(1, "绑定手机号", 10, 0));
                } else if (UserSession.getInstance().isUserMobileVerified()) {
                    taskes.add(new AccumulatedCreditTask(1, "绑定手机号", 10, 3));
                } else {
                    taskes.add(new AccumulatedCreditTask(1, "绑定手机号", 10, 1));
                }
                // Task 5 is left out once the server lists it. Otherwise it is 3 when
                // PREFS_KEEP_21 is set, 2 when a keep start time exists, and left out when neither
                // holds.
                if (result.data != null && result.data.contains(5)) {

                } else {
                    if (UserSession.getInstance().isPrefKeySet("PREFS_KEEP_21")) {
                        taskes.add(new AccumulatedCreditTask(5, "坚持21天记账", 50, 3));
                    } else if (UserSession.getInstance().getKeepBeginTime() != 0) {
                        taskes.add(new AccumulatedCreditTask(5, "坚持21天记账", 50, 2));
                    }
                }
                // Task 8 is added only as status 3, only while the server has not listed it and
                // PREFS_KEEP_7 is set.
                if (result.data != null && result.data.contains(8)) {

                } else {
                    if (UserSession.getInstance().isPrefKeySet("PREFS_KEEP_7")) {
                        taskes.add(new AccumulatedCreditTask(8, "坚持7天记账", 10, 3));
                    }
                }
                if (result.data != null && result.data.contains(6)) {
                } else {
                    if (!TextUtils.isEmpty(UserSession.getInstance().getRecentShareDate())) {
                    }
                }
                // The adapter sorts by status, so the insertion order above does not decide the
                // display order.
                mMyCreditAdapter.setData(taskes);
                // Returns the outer NestedScrollView to the top after the list is replaced.
                nsView.scrollTo(0, 0);
            }

            @Override
            public void onErrorMessage(String message) {
                // On failure the adapter keeps whatever list it had; only the no-data text
                // changes.
                super.onErrorMessage(message);
                toast(message);
                mNoDataTv.setText("无网络连接，请稍候重试");
            }
        });
    }
}
