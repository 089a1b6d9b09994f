/*
 * Shows the current book's monthly budget and edits it through a numeric dialog. Each settlement
 * day picked is written straight to BookService. The budget text is reread from BookService on
 * each resume and after each accepted edit, so it matches what is stored.
 */
package com.aldator.timiclient.budget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.InputDialog;
import com.aldator.timiclient.ui.view.SelectBudgetDay;

/**
 * Budget settings of the current book: the monthly budget, the way to the category budgets, and
 * the settlement day (1 to 28) on which each budget period starts.
 */
public class SetBudgetActivity extends BaseActivity implements View.OnClickListener {

    private TextView mBudgetTv;
    private SelectBudgetDay mSelectBudgetDay;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetBudgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_budget);

        mBudgetTv = $(R.id.tv_budget);
        mSelectBudgetDay = $(R.id.sbd);
        $(R.id.vg_budget).setOnClickListener(this);
        $(R.id.vg_category_budget).setOnClickListener(this);

        // The stored day is shown before the listener is attached, so this initial setDay cannot
        // reach the listener and write back.
        mSelectBudgetDay.setDay(BookService.getInstance().getCurrentBudgetTimeDay());
        mSelectBudgetDay.setOnEventListener(new SelectBudgetDay.OnEventListener() {
            @Override
            public void onSelect(int day) {
                // Each selection is saved at once; there is no confirm step.
                BookService.getInstance().setBudgetTimeDay(day);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every return, so a budget changed elsewhere (e.g. from the category screen) shows.
        showBudget();
    }

    private void showBudget() {
        double budget = BookService.getInstance().getCurrentBookBudget();
        // Zero or a negative value shows the not-set text instead of a number.
        mBudgetTv.setText(budget > 0 ? String.format("%.2f", budget) : "未设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vg_budget:
                new InputDialog(this, R.drawable.icon_fox_budget, "月预算",
                        InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER,
                        new InputDialog.OnEventListener() {
                            @Override
                            public boolean onEvent(boolean isOk, String editStr) {
                                // The return value tells the dialog whether the input was
                                // accepted. Cancel returns true; a value that fails to parse or is
                                // not positive shows a toast and returns false.
                                if (isOk) {
                                    try {
                                        // "12.5" is saved as 12.5. An empty string or "." throws
                                        // and falls through to the toast. "0" parses but fails the
                                        // positive check.
                                        double value = Double.parseDouble(editStr);
                                        if (value > 0) {
                                            BookService.getInstance().setBookBudget(value);
                                            // Refreshes the text right away instead of waiting for
                                            // the next onResume.
                                            showBudget();
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    toast("预算金额必须大于 0");
                                    return false;
                                }
                                return true;
                            }
                        }).show();
                break;
            case R.id.vg_category_budget:
                SetCategoryBudgetActivity.startActivity(this);
                break;
        }
    }
}
