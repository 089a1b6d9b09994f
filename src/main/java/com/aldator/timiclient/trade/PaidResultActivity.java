/*
 * Shows a payment-result message passed in the PARM1 extra, closes when the back link is tapped,
 * and posts pay_success_back on the default EventBus when it is destroyed.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.EventType;
import com.aldator.timiclient.ui.BaseActivity;

import de.greenrobot.event.EventBus;

public class PaidResultActivity extends BaseActivity {

    public static final String PARM1 = "PARM1";
    @BindView(R.id.tv_intro)
    TextView tvIntro;

    public static void invoke(Context context, String msg) {
        Intent intent = new Intent(context, PaidResultActivity.class);
        intent.putExtra(PARM1, msg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_result);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        String intro = getIntent().getStringExtra(PARM1);
        // A missing extra gives null, and the text view then shows nothing.
        tvIntro.setText(intro);
    }

    @OnClick(R.id.tv_pay_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This posts on every destruction, not only after the back link: system back or recreation
        // on a configuration change also trigger it, so subscribers may receive the event more
        // than once.
        EventBus.getDefault().post(EventType.pay_success_back);
    }
}
