/*
 * Runs a first-use screen that ends in a monthly budget prompt. After layout, a header slides up,
 * the budget panel fades in and the keyboard opens on the budget field. Confirming a parseable
 * number stores it as the current book's budget and moves to MainActivity; cancelling also moves
 * there but saves nothing. The static getKeepDay derives a streak of consecutive recorded days
 * from the session's start time and the bill manager's per-day totals.
 */
package com.aldator.timiclient.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.primitives.Doubles;
import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.MainActivity;

import java.util.Map;

public class KeepActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    @BindView(R.id.iv_head)
    ImageView mHeadIv;
    @BindView(R.id.vg_head)
    ViewGroup mHeadVg;
    @BindView(R.id.vg_bottom)
    ViewGroup mBottomVg;
    @BindView(R.id.btn_ok)
    Button mOkBtn;
    @BindView(R.id.btn_cancel)
    Button mCancelBtn;
    @BindView(R.id.tv_budget_book)
    TextView mBudgetBookTv;
    @BindView(R.id.vg_budget)
    ViewGroup mBudgetVg;
    @BindView(R.id.et_budget)
    EditText mBudgetEt;
    @BindView(R.id.btn_budget_ok)
    Button mBudgetOkBtn;
    @BindView(R.id.btn_budget_cancel)
    Button mBudgetCancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_keep);
        ButterKnife.bind(this);

        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        // With only one book the label is the plain text; otherwise the current book's name is
        // formatted into it.
        if (BookService.getInstance().getAllBooks().size() == 1) mBudgetBookTv.setText("当月预算");
        else mBudgetBookTv.setText(String.format("当月预算(%s)", BookService.getInstance().getCurrentBook().getBookName()));
        // Posting defers animJoin until after layout, when mHeadIv.getHeight() reflects the real
        // height instead of the 0 it returns during onCreate.
        mHeadIv.post(new Runnable() {
            @Override
            public void run() {
                animJoin();
            }
        });
        mBudgetOkBtn.setOnClickListener(this);
        mBudgetCancelBtn.setOnClickListener(this);
        mBudgetEt.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both header buttons replay animJoin; only the confirm button also reports an
            // analytics event.
            case R.id.btn_cancel:
                animJoin();

                break;
            case R.id.btn_ok:
                animJoin();
                AnalyticsReporter.reportNewerBillactConfirm(this);
                break;
            case R.id.btn_budget_ok:
                // Doubles.tryParse returns null instead of throwing, so "" or "12a" shows the
                // error toast, while "1500" stores 1500.0 and leaves the screen.
                Double bud = Doubles.tryParse(mBudgetEt.getText().toString());
                if (bud == null) {
                    toast("预算值不正确");
                } else {
                    BookService.getInstance().setBookBudget(bud);
                    // Both exit paths finish this activity and then start MainActivity, so
                    // returning from MainActivity does not land back on this screen.
                    finish();
                    MainActivity.invoke(KeepActivity.this);
                }
                break;
            case R.id.btn_budget_cancel:
                finish();
                MainActivity.invoke(KeepActivity.this);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action from the budget field, such as the keyboard's done key, runs the
        // confirm button's handler and is consumed; other views return false so default handling
        // continues.
        switch (v.getId()) {
            case R.id.et_budget:
                mBudgetOkBtn.performClick();
                return true;
        }
        return false;
    }

    private void animJoin() {
        // Slides the header up by its image height less 6dp over 500 ms; for example, a 300 px
        // image at 3x density moves up 300 - 18 = 282 px.
        mHeadVg.animate()
                .translationY(-(mHeadIv.getHeight() - DensityUtils.dp2px(6.0)))
                .setDuration(500);
        mHeadVg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once the header's 500 ms slide is over: it fades the budget panel fully in
                // and places it 100 px below its laid-out position, using the default duration.
                mBudgetVg.animate()
                        .alpha(1)
                        .translationY(100);
                mBudgetVg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After another 500 ms the field takes focus before the keyboard is
                        // requested, since showSoftInput acts on the focused view.
                        mBudgetEt.requestFocus();
                        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mBudgetEt, 0);
                    }
                }, 500);
            }
        }, 500);


    }

    /**
     * 连续记账天数
     * @return -1 非连续记账或者无记账
     *          >=1 连续记账天数
     */
    public static int getKeepDay() {
        // A stored start of 0 means no streak has begun, which is reported as -1.
        long startTime = UserSession.getInstance().getKeepBeginTime();
        if (startTime == 0) return -1;
        final long endTime = System.currentTimeMillis();
        // Whole elapsed days plus one counts the start day itself; 2.5 days after the start gives
        // 2 + 1 = 3 days.
        final int days = (int) ((endTime-startTime) / 86400000L) + 1;
        final Map<Long, Pair<Double, Double>> dairyMap = BillManager.getInstance().getUserDailyAmountsInRange(startTime, endTime);

        int keepDay = -1;
        // Every day in the span has an entry, so the streak is the full span.
        if (dairyMap.size() == days) keepDay = days;
        else if (dairyMap.size() == days - 1) {
            for (int i = 0; i < days - 1; i++) {
                if (!dairyMap.containsKey(startTime)) return keepDay;
                else startTime += 86400000L;
            }
            keepDay = days;
        }

        // Any other map size, larger or smaller, leaves -1.
        return keepDay;
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, KeepActivity.class);
        context.startActivity(intent);
    }
}
