/*
 * Shows the user's income or expense categories in a reorderable list and lets the user open the
 * add-category screen. The income/expense flag arrives as an intent extra and decides which
 * categories BillManager loads. The list is reloaded into EditCateAdapter on every onResume, so
 * categories added on the add screen appear when the user comes back. The header button switches
 * the adapter between normal mode and sort mode and changes its label to match.
 */
package com.aldator.timiclient.editCategory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.addCategory.AddCateActivity;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;

import java.util.List;

public class EditCateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts this screen with the income flag and plays an enter-from-right animation; finish
     * plays the matching exit.
     */
    public static void invoke(Activity activity, boolean isIncome) {
        Intent intent = new Intent(activity, EditCateActivity.class);
        intent.putExtra(IS_INCOME, isIncome);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    private static final String IS_INCOME = "IS_INCOME";
    private View mBackView;
    private RecyclerView mCateRv;
    private View mAddCateView;
    private TextView mSortSlideBtn;

    private boolean mIsIncome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate so the flag is already set whatever the base class does
        // during creation; it defaults to expense when the extra is absent.
        mIsIncome = intent.getBooleanExtra(IS_INCOME, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cate);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_to_right);
    }

    private void initView() {
        mBackView = $(R.id.iv_back);
        mCateRv = (RecyclerView) $(R.id.rv_cate);
        mAddCateView = $(R.id.tv_add_cate);
        mSortSlideBtn = (TextView) $(R.id.tv_sort_slide);

        mBackView.setOnClickListener(this);
        mSortSlideBtn.setOnClickListener(this);
        mAddCateView.setOnClickListener(this);

        initCateRecyclerView();
    }

    private void initCateRecyclerView() {
        mCateRv.setHasFixedSize(true);
        mCateRv.addItemDecoration(new EditCateDecoration());
        // A vertical LinearLayoutManager makes CateListCallBack allow only up/down drags.
        mCateRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter's constructor also attaches the ItemTouchHelper and the touch listener that
        // closes open rows, so it must get this same RecyclerView.
        mCateRv.setAdapter(new EditCateAdapter(EditCateActivity.this, mCateRv));
    }


    private void bindData() {
        // Runs on each resume. On any load after the first non-empty one, setData scrolls to the
        // last row, so a newly added category comes into view.
        List<CategoryLevel1Bean> categoryBeans = BillManager.getInstance()
                .getOrderedCategories(UserSession.getInstance().getUserId(), mIsIncome);
        ((EditCateAdapter) mCateRv.getAdapter()).setData(categoryBeans, mIsIncome);
    }

    /**
     * slideSortViews returns the new mode. True (sort mode) shows the "done" label and false shows
     * the "sort" label.
     */
    private void slideSortViews() {
        EditCateAdapter adapter = (EditCateAdapter) mCateRv.getAdapter();
        if (adapter.slideSortViews()) {
            mSortSlideBtn.setText("完成");
        } else {
            mSortSlideBtn.setText("排序");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sort_slide:
                ((EditCateAdapter) mCateRv.getAdapter()).setNewOpView(null, false);
                slideSortViews();
                break;
            case R.id.tv_add_cate:
                boolean isSortModel = ((EditCateAdapter) mCateRv.getAdapter()).isSortModel();
                // Adding is ignored while sorting. When hasCategories reports false, only a toast
                // is shown.
                if (!isSortModel) {
                    if (BillManager.getInstance().hasCategories(UserSession.getInstance().getUserId(), mIsIncome)) {
                        AddCateActivity.invoke(this, mIsIncome);
                    } else {
                        toast("图标已用完，快去整理下你的分类吧~");
                    }
                }
                break;
            default:
                break;
        }
    }

}
