/*
 * Shows a bank-asset summary screen. onCreate inflates the layout, binds the views, sets up the
 * title bar and then requests the asset figures, whose success callback fills the amount and
 * earnings text views. Two clickable areas open portal pages through UrlRouter, and the title
 * bar's right action opens feedback. Views must be bound before getBankAssets runs, because
 * setData writes into the bound fields.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldator.timiclient.R;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.network.model.ResponseBankAssets;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.TitleView;
import com.aldator.timiclient.utils.CustServiceHelper;

public class BankFinancialActivity extends BaseActivity {

    /**
     * Portal paths for the home and all-assets targets; the same paths appear inside the absolute
     * URLs opened in onViewClicked.
     */
    public static final String BANK_URL = "/bill/V4/bank/portal?target=home&redirect=1";
    public static final String ASSETS_URL = "/bill/V4/bank/portal?target=myAssetsAll&redirect=1";

    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.tv_earnings)
    TextView tvEarnings;
    @BindView(R.id.tv_product_title)
    TextView tvTitle;
    @BindView(R.id.titleView)
    TitleView titleView;

    /**
     * Holds sign_flag from the last non-null response, and stays null until a request succeeds
     * with data.
     */
    String mSignFlag;

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, BankFinancialActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_financial);
        ButterKnife.bind(this);
        // initView and getBankAssets come after bind because both touch bound view fields, which
        // are null before it.
        initView();
        getBankAssets();
    }

    private void initView() {
        titleView.setOnRightListener(new Runnable() {
            @Override
            public void run() {
                CustServiceHelper.getInstance().openFeedback();
            }
        });
        tvTitle.setText("Timi极速版 & 尼客矩阵");
    }

    private void getBankAssets() {
        // Only onSuccess is overridden; it passes the response's data field on, and setData copes
        // with that field being null.
        BillApiClient.getInstance().getBankFinancialAssets().subscribe(new EmptyResultSubscriber<ResponseBankAssets>() {
            @Override
            public void onSuccess(ResponseBankAssets responseBankAssets) {
                setData(responseBankAssets.data);
            }
        });
    }

    private void setData(ResponseBankAssets data) {
        // A null payload leaves the text views at their layout defaults and mSignFlag unchanged.
        if (data != null) {
            mSignFlag = data.sign_flag;
            tvAmount.setText(data.total_inv_amt);
            tvEarnings.setText(data.cur_income);
        }
    }

    @OnClick({R.id.ll_position_detail, R.id.tv_goto_product})
    public void onViewClicked(View view) {
        // The position-detail row opens the all-assets target and the product button opens the
        // home target; any other id does nothing.
        switch (view.getId()) {
            case R.id.ll_position_detail:
                UrlRouter.open(this, "https://www.app.example/bill/V4/bank/portal?target=myAssetsAll&redirect=1");
                break;
            case R.id.tv_goto_product:
                UrlRouter.open(this, "https://www.app.example/bill/V4/bank/portal?target=home&redirect=1");
                break;
        }
    }
}
