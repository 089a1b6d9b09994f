/*
 * Shows the user's WeChat binding and withdrawable balance, and lets them bind WeChat or withdraw
 * the balance. On create it loads the auth record from the bill API. bindWechat starts a WeChat
 * SDK auth request, and its result comes back through the RxBus tag ThirdAuthEvent to onWxAuth,
 * which sends the code to the server. Every successful load, bind or withdrawal stores the record
 * in mWithDrawInfo and redraws the screen through setAuthState, and the withdraw click reads that
 * same field.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBase;
import com.aldator.timiclient.network.model.ResponseWechatAuth;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.wxapi.WxAuthEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WithdrawActivity extends BaseActivity {

    @BindView(R.id.ll_wechat_info)
    LinearLayout llWechatInfo;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_withdraw)
    TextView tvWithdraw;
    @BindView(R.id.ll_bind)
    LinearLayout llBind;

    /**
     * Last auth record from the server. It stays null until a load or bind succeeds, and while it
     * is null the withdraw click does nothing.
     */
    private ResponseWechatAuth mWithDrawInfo;

    /**
     * Starts this screen without extras, so everything it shows comes from the network load.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, because its callbacks write to the bound views.
        initInfo();
    }

    private void initInfo() {
        BillApiClient.getInstance().getWechatAuth(UserSession.getInstance().getUserId()).subscribe(new EmptyResultSubscriber<ResponseWechatAuth>() {
            @Override
            public void onSuccess(ResponseWechatAuth responseWechatAuth) {
                if (responseWechatAuth != null) {
                    mWithDrawInfo = responseWechatAuth;
                    setAuthState(responseWechatAuth);
                }
            }

            @Override
            public void onErrorMessage(String message) {
                super.onErrorMessage(message);
                // On failure the bind row is shown, so the user can still start WeChat
                // authorization.
                llBind.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindWechat() {
        // Without the WeChat app the SDK request cannot be handled, so a toast asks the user to
        // install it instead.
        if (TimiApplication.mWxApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            // The scope and state travel with the request, and the code in the reply is what
            // onWxAuth forwards to the server.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_userinfo";
            TimiApplication.mWxApi.sendReq(req);
        } else {
            DialogUtils.showToast(this, "请先安装微信");
        }
    }

    /**
     * Receives events posted on RxBus with the tag ThirdAuthEvent, on the main thread so views can
     * be touched directly. Delivery works because BaseActivity registers every activity with RxBus
     * in onCreate.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("ThirdAuthEvent")
            }
    )
    public void onWxAuth(WxAuthEvent event) {
        Log.i("DDDDD", event.code + "");
        // An event whose success flag is false is ignored and the screen stays as it was.
        if (event.success) {
            BillApiClient.getInstance().setWechatAuth(UserSession.getInstance().getUserId(), event.code)
                    .subscribe(new EmptyResultSubscriber<ResponseWechatAuth>() {
                        @Override
                        public void onSuccess(ResponseWechatAuth responseWechatAuth) {
                            if (responseWechatAuth != null) {
                                mWithDrawInfo = responseWechatAuth;
                                setAuthState(responseWechatAuth);
                            }
                        }
                    });
        }
    }

    private void withDrawRequest() {
        BillApiClient.getInstance().wechatWithdraw(UserSession.getInstance().getUserId())
                .subscribe(new EmptyResultSubscriber<ResponseBase>() {
                    @Override
                    public void onSuccess(ResponseBase response) {
                        // The balance is zeroed locally rather than reloaded, so the setAuthState
                        // call below deselects the withdraw button.
                        mWithDrawInfo.amount = 0;
                        // setAuthState below rewrites this text with two decimals, so the final
                        // text is 0.00元.
                        tvAmount.setText("0.0元");
                        DialogUtils.showToast(WithdrawActivity.this, "提现成功");
                        setAuthState(mWithDrawInfo);
                    }
                });
    }

    private void setAuthState(ResponseWechatAuth responseWechatAuth) {
        // A non-empty nickname is taken as the sign that WeChat is bound. Only then is the info
        // row shown and the bind row hidden.
        if (!TextUtils.isEmpty(responseWechatAuth.nickname)) {
            llBind.setVisibility(View.GONE);
            llWechatInfo.setVisibility(View.VISIBLE);
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText(responseWechatAuth.nickname);
            // The button is selected only when WeChat is bound and the balance is positive; an
            // amount of 0 leaves it unselected.
            if (responseWechatAuth.amount > 0) {
                tvWithdraw.setSelected(true);
            } else {
                tvWithdraw.setSelected(false);
            }
        } else {
            tvWithdraw.setSelected(false);
            tvUserName.setVisibility(View.GONE);
            llWechatInfo.setVisibility(View.GONE);
            llBind.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so the balance is always shown. For example, a value of 12.5
        // becomes 12.50元.
        tvAmount.setText(String.format("%.2f", responseWechatAuth.getAmount()) + "元");
    }

    @OnClick({R.id.tv_withdraw, R.id.ll_bind, R.id.ll_wechat_info})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_withdraw:
                // Clicks with no record or no positive balance are silently ignored. A positive
                // balance without a nickname only shows a toast asking the user to authorize
                // WeChat.
                if (mWithDrawInfo != null && mWithDrawInfo.amount > 0) {
                    if (!TextUtils.isEmpty(mWithDrawInfo.nickname)) {
                        withDrawRequest();
                    } else {
                        DialogUtils.showToast(this, "请先授权微信账号");
                    }
                }
                break;
            case R.id.ll_bind:
            // Tapping either row starts authorization again, so a user who is already bound can
            // rebind from the info row.
            case R.id.ll_wechat_info:
                bindWechat();
                break;
            default:
                break;
        }
    }
}
