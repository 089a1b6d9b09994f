/*
 * Shows a full-screen purchase dialog for one store product that offers month, year and lifelong
 * cards, and starts payment for the card the user picks. onCreate inflates and binds the layout,
 * registers the dialog on the default EventBus and fills in the product text through initView.
 * Each card click clears the other two cards, resizes all three and recomputes the validity date
 * shown. The two pay buttons turn the current selection into a plan name, request an order token
 * from BillApiClient and hand it to a payment SDK. Success comes either from the SDK listener or
 * as a PayEvent on the bus, and both paths end in paySuccess.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseStoreProducts;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.trade.PaidResultActivity;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.utils.AliPayUtil;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.wxapi.PayEvent;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class PayAdBlockDialog extends Dialog {
    /**
     * Supplies the names, prices, extension days, expiry time and id used by every view and
     * request here.
     */
    private final ResponseStoreProducts mProduct;
    /**
     * Used for loading dialogs, toasts and analytics; getPayInfo also casts it to BaseActivity.
     */
    private final Context mContext;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.tv_month_name)
    TextView tvMonthName;
    @BindView(R.id.tv_month_discount)
    TextView tvMonthDiscount;
    @BindView(R.id.tv_month_price)
    TextView tvMonthPrice;
    @BindView(R.id.tv_year_num)
    TextView tvYearNum;
    @BindView(R.id.tv_year_name)
    TextView tvYearName;
    @BindView(R.id.tv_year_discount)
    TextView tvYearDiscount;
    @BindView(R.id.tv_year_price)
    TextView tvYearPrice;
    @BindView(R.id.tv_lifelong_name)
    TextView tv_lifelong_name;
    @BindView(R.id.tv_lifelong_discount)
    TextView tv_lifelong_discount;
    @BindView(R.id.tv_lifelong_price)
    TextView tv_lifelong_price;
    @BindView(R.id.tv_lifelong_num)
    TextView tv_lifelong_num;
    @BindView(R.id.tv_month_num)
    TextView tvMonthNum;
    @BindView(R.id.tv_validity_time)
    TextView tvValidityTime;
    @BindView(R.id.tv_pay_agreement)
    TextView tvPayAgreement;
    @BindView(R.id.fl_close)
    FrameLayout flClose;
    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;
    @BindView(R.id.ll_month)
    LinearLayout llMonth;
    @BindView(R.id.ll_year)
    LinearLayout llYear;
    @BindView(R.id.ll_lifelong)
    LinearLayout ll_lifelong;
    /**
     * Holds the date string from the last setVolidTime call. paySuccess reads it, so the message
     * shows the date for the most recently selected card.
     */
    private String mVolidTime;

    /**
     * Only stores the arguments; views exist only after onCreate binds them.
     */
    public PayAdBlockDialog(@NonNull Context context, @NonNull ResponseStoreProducts product) {
        super(context, R.style.DialogStyle);
        mContext = context;
        mProduct = product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_adblock);

        // Binding has to follow setContentView so the ids resolve. initView and every click
        // handler depend on the bound fields.
        ButterKnife.bind(this);
        Window dialogWindow = this.getWindow();
        // Removes the open/close animation and stretches the window to fill the screen, so
        // rl_container covers the whole area and a tap outside the card reaches the dismiss case.
        dialogWindow.setWindowAnimations(0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Paired with the unregister in dismiss; while registered, onEvent receives PayEvents.
        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        // setFlags replaces the paint's whole flag set with strike-through, so the three list
        // prices are drawn struck out next to the discounted prices.
        tvYearPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvMonthPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_lifelong_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Year is the starting selection, which is why the validity date below is first computed
        // with flag 1 and the year extension.
        llYear.setSelected(true);
        setVolidTime(1, mProduct.product_year_extension);
        tvName.setText(mProduct.product_name);
        tvIntro.setText(mProduct.product_intro);
        tvMonthDiscount.setText("¥" + mProduct.getProduct_month_discount());
        tvMonthPrice.setText("¥" + mProduct.getProduct_month() + "/月");
        tvYearDiscount.setText("¥" + mProduct.getProduct_year_discount());
        tv_lifelong_discount.setText("¥" + mProduct.getProduct_forever_discount());
        tvYearPrice.setText("¥" + mProduct.getProduct_year() + "/年");
        tv_lifelong_price.setText("¥" + mProduct.getProduct_forever());
        // %d needs integer extension fields. For example, an extension of 7 gives "送7天时长".
        tvMonthNum.setText(String.format("送%d天时长", mProduct.product_month_extension));
        tvYearNum.setText(String.format("送%d天时长", mProduct.product_year_extension));
        if (mProduct.expire_time != 0) {
        }
    }

    /**
     * @param flag 0 月，1 年，2 永久
     */
    public void setVolidTime(int flag, int extensionDays) {
        // The date is computed from the server clock by default, or from the current expiry when
        // that expiry is still in the future.
        long basic = TimiApplication.serverTime;
        // With no expiry (0) or a past one, one day is taken off the extension. For example, year
        // with 30 extension days gives serverTime plus one year plus 29 days; with a future expiry
        // it gives expire_time plus one year plus 30 days.
        if (mProduct.expire_time == 0 || mProduct.expire_time <= TimiApplication.serverTime) {
            extensionDays = extensionDays - 1;
        } else {
            basic = mProduct.expire_time;
        }
        // Flags 0 and 2 both take the month path; only flag 1 adds a year.
        if (flag != 1) {
            mVolidTime = DateUtils.formatTime(DateUtils.addDays(DateUtils.addMonth(basic), extensionDays), "yyyy-MM-dd");
        } else {
            mVolidTime = DateUtils.formatTime(DateUtils.addDays(DateUtils.addYear(basic), extensionDays), "yyyy-MM-dd");
        }
        // For flag 2 the label shows the fixed permanent text instead of the computed date.
        tvValidityTime.setText("服务有效期至: " + ((flag == 2) ? "永久有效" : mVolidTime));
    }

    /**
     * The generated binding routes all eight listed ids here through debounced listeners.
     */
    @OnClick({R.id.tv_pay_agreement, R.id.fl_close, R.id.tv_pay, R.id.rl_container,
            R.id.ll_month, R.id.ll_year, R.id.ll_lifelong, R.id.iv_wxpay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_pay_agreement:
                break;
            case R.id.tv_pay:
                if (mProduct != null) {
                    getPayInfo();
                    // The plan label follows the same month, year, forever order as the order
                    // request, so both report the same choice.
                    AnalyticsReporter.reportStorePurchaseClick(mContext, "支付", mProduct.product_id + "", mProduct.product_name, llMonth.isSelected() ? "month" : llYear.isSelected() ? "year" : "forever");
                }
                break;
            // Because the window is full-screen, tapping the backdrop container closes the dialog
            // just like the close button.
            case R.id.rl_container:
            case R.id.fl_close:
                dismiss();
                break;
            case R.id.ll_month:
                llYear.setSelected(false);
                ll_lifelong.setSelected(false);
                llMonth.setSelected(true);
                // Runs after the selection flags change, because changeCardHeight reads isSelected
                // to choose which card to enlarge.
                changeCardHeight();
                setVolidTime(0, mProduct.product_month_extension);
                break;
            case R.id.ll_year:
                llMonth.setSelected(false);
                ll_lifelong.setSelected(false);
                llYear.setSelected(true);
                changeCardHeight();
                setVolidTime(1, mProduct.product_year_extension);
                break;
            case R.id.ll_lifelong:
                llMonth.setSelected(false);
                llYear.setSelected(false);
                ll_lifelong.setSelected(true);
                changeCardHeight();
                setVolidTime(2, mProduct.product_forever_extension);
                break;
            case R.id.iv_wxpay:
                if (mProduct != null) {
                    getWxPayInfo();
                }
                break;
        }
    }

    /**
     * Resets all three cards to 130dp, then raises the selected one to 140dp. When neither month
     * nor year is selected, the else branch enlarges the lifelong card.
     */
    private void changeCardHeight() {
        ViewGroup.LayoutParams layoutParams = llMonth.getLayoutParams();
        layoutParams.height = DensityUtils.dp2px(130.0);
        llMonth.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams1 = llYear.getLayoutParams();
        layoutParams1.height = DensityUtils.dp2px(130.0);
        llYear.setLayoutParams(layoutParams1);
        ViewGroup.LayoutParams layoutParams2 = ll_lifelong.getLayoutParams();
        layoutParams2.height = DensityUtils.dp2px(130.0);
        ll_lifelong.setLayoutParams(layoutParams2);
        if (llMonth.isSelected()) {
            ViewGroup.LayoutParams layoutParams3 = llMonth.getLayoutParams();
            layoutParams3.height = DensityUtils.dp2px(140.0);
            llMonth.setLayoutParams(layoutParams3);
        } else if (llYear.isSelected()) {
            ViewGroup.LayoutParams layoutParams3 = llYear.getLayoutParams();
            layoutParams3.height = DensityUtils.dp2px(140.0);
            llYear.setLayoutParams(layoutParams3);
        } else {
            ViewGroup.LayoutParams layoutParams3 = ll_lifelong.getLayoutParams();
            layoutParams3.height = DensityUtils.dp2px(140.0);
            ll_lifelong.setLayoutParams(layoutParams3);
        }
    }

    public void getPayInfo() {
        // Without a network connection, only a toast is shown and no request is made.
        if (AppUtils.isNetworkAvailable()) {
            DialogUtils.showLoading(mContext, "加载中...");
            // Asks the server for an order on the "alipay" channel, with the plan taken from the
            // current selection; the loading dialog stays up until onSuccess dismisses it.
            BillApiClient.getInstance().getStorePurchasesValue(UserSession.getInstance().getUserId(), mProduct.product_id, llMonth.isSelected() ? "month" : llYear.isSelected() ? "year" : "forever", "alipay").subscribe(new EmptyResultSubscriber<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    DialogUtils.dismissLoading();
                    // mContext must be a BaseActivity here, or the cast throws ClassCastException.
                    // The "tn" value from the response is passed on as the payment order.
                    AliPayUtil.getInstance().pay((BaseActivity) mContext, stringStringMap.get("tn"));
                }
            });
        } else {
            DialogUtils.showToast(mContext, "网络错误");
        }
    }

    public void getWxPayInfo() {
        if (AppUtils.isNetworkAvailable()) {
            DialogUtils.showLoading(mContext, "加载中...");
            // Same order request as getPayInfo, but on the "wxpay" channel.
            BillApiClient.getInstance().getStorePurchasesValue(UserSession.getInstance().getUserId(), mProduct.product_id, llMonth.isSelected() ? "month" : llYear.isSelected() ? "year" : "forever", "wxpay").subscribe(new EmptyResultSubscriber<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    DialogUtils.dismissLoading();

                    UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.a(mContext);
                    // 后台返回的json中的tn
                    com.chinaums.pppay.unify.b msg = new com.chinaums.pppay.unify.b();
                    // Builds the SDK request from the fixed "01" value and the server's "tn"
                    // token.
                    msg.b = "01";
                    msg.a = stringStringMap.get("tn");
                    unifyPayPlugin.a(new UnifyPayListener() {
                        @Override
                        public void onResult(String code, String msg) {
                            // Only the code "0000" counts as success; any other code shows an
                            // error toast and leaves the dialog open.
                            if ("0000".equals(code)) {
                                paySuccess();
                            } else {
                                String errorMsg = "未知错误";
                                if (!TextUtils.isEmpty(msg)) {
                                    // On failure, msg is read as JSON, and its "resultMsg"
                                    // replaces the default "未知错误" text when it is non-empty.
                                    Map result = JSON.parseObject(msg, Map.class);
                                    if (!TextUtils.isEmpty((CharSequence) result.get("resultMsg"))) {
                                        errorMsg = (String) result.get("resultMsg");
                                    }
                                }
                                DialogUtils.showToast(mContext, errorMsg);
                            }
                        }
                    });
                    unifyPayPlugin.a(msg);
                }
            });
        } else {
            DialogUtils.showToast(mContext, "网络错误");
        }
    }

    /**
     * EventBus delivers posted PayEvents to this method by its onEvent name. A null event or one
     * with success false is ignored.
     */
    public void onEvent(PayEvent event) {
        if (event != null && event.success) {
            paySuccess();
        }
    }

    private void paySuccess() {
        // Enables ad blocking in the session before the result screen opens, so the screen sees
        // the new state.
        UserSession.getInstance().setAdBlockEnabled(true);
        // Uses mVolidTime from the last selected card. The lifelong case swaps in the permanent
        // text.
        String message = String.format("%s已经生效\n%s到期", mProduct.product_name, mVolidTime);
        if (ll_lifelong.isSelected()) {
            message = String.format("%s已经生效\n%s", mProduct.product_name, "永久有效");
        }
        PaidResultActivity.invoke(mContext, message);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering after super.dismiss stops the default bus from holding this dialog and
        // sending it PayEvents once it is closed.
        EventBus.getDefault().unregister(this);
    }
}
