/*
 * Adds a custom category by copying an existing level-1 category's icon under a new name. invoke
 * opens the screen with an income or expense flag and a drop-in animation. Each onResume reloads
 * that side's categories from BillManager into a six-column grid and, only while nothing is chosen
 * yet, takes the first one as the current template. A tap on a grid cell replaces the template
 * with a clone of that cell's bean. The completion button checks the name, saves the renamed clone
 * and closes the screen with an upward exit animation.
 */
package com.aldator.timiclient.addCategory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class AddCateActivity extends BaseActivity implements View.OnClickListener {
    private static final String IS_INCOME = "IS_INCOME";
    private static final int PAGE_COLUMN = 6;
    private boolean mIsIncome = false;

    private View mBackView;
    private View mCompleteView;
    private ImageView mTypeIconIv;
    private EditText mTypeNameEt;
    private RecyclerView mRv;

    private CategoryLevel1Bean mCurrentCategoryLevel1Bean;

    public static void invoke(Activity activity, boolean isIncome) {
        Intent intent = new Intent(activity, AddCateActivity.class);
        intent.putExtra(IS_INCOME, isIncome);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_top, R.anim.stay_300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra falls back to false, so the screen then lists expense categories.
        mIsIncome = intent.getBooleanExtra(IS_INCOME, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cate);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit slide to the top pairs with the in_from_top entry animation set in invoke.
        overridePendingTransition(0, R.anim.out_to_top);
    }

    private void initView() {
        mBackView = $(R.id.iv_back);
        mCompleteView = $(R.id.tv_complete_add_cate);
        mTypeIconIv = $(R.id.iv_type_image);
        mTypeNameEt = $(R.id.et_type_name);
        mRv = $(R.id.rv_cate);
        initRecyclerView();

        mBackView.setOnClickListener(this);
        mCompleteView.setOnClickListener(this);

        mTypeNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each character counts 1 if it encodes to a single byte in the platform default
                // charset, otherwise 2, and the limit is 8 units: four two-unit characters give 8
                // and pass, while a fifth gives 10 and is dropped.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // multi-byte characters count twice towards the limit
                        int count = 0;
                        for (int i = 0; i < s.length(); i++) {
                            byte[] temp = (s.charAt(i) + "").getBytes();
                            if (temp.length > 1) {
                                count += 2;
                            } else {
                                count += 1;
                            }
                        }
                        if (count > 8) {
                            // Each pass drops only the last character; because setText changes the
                            // text, the watcher runs again on the shorter text.
                            mTypeNameEt.setText(s.subSequence(0, s.length() - 1));
                            mTypeNameEt.setSelection(s.length() - 1);
                            toast("类别名称已达到限定长度");
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    private void initRecyclerView() {
        mRv.setHasFixedSize(true);
        // PAGE_COLUMN sets the grid width, so 12 categories fill two rows of six.
        mRv.setLayoutManager(new GridLayoutManager(this, PAGE_COLUMN));

        AddCateAdapter adapter = new AddCateAdapter(this);
        adapter.setOnItemClickListener(new AddCateAdapter.OnItemClickListener() {
            @Override
            public void onClick(CategoryLevel1Bean cat) {
                copyAndSetCurrentItemType(cat);
            }
        });
        mRv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindData();
    }

    private void bindData() {
        // This runs on every onResume, so categories saved elsewhere show up when the screen
        // returns to the front.
        List<CategoryLevel1Bean> data = BillManager.getInstance().getAllCategories(UserSession.getInstance().getUserId(), mIsIncome);
        ((AddCateAdapter) mRv.getAdapter()).setData(data);
        // The mCurrentCategoryLevel1Bean == null check keeps a choice made earlier across resumes;
        // a null or empty list leaves no template selected.
        if (mCurrentCategoryLevel1Bean == null && data != null && data.size() > 0) {
            copyAndSetCurrentItemType(data.get(0));
        }
    }

    private void copyAndSetCurrentItemType(CategoryLevel1Bean cat) {
        if (cat == null) return;
        // The template is stored as the result of clone(), and addSuccess later edits that stored
        // object, not the reference held in the grid's list.
        mCurrentCategoryLevel1Bean = cat.clone();
        mTypeIconIv.setImageResource(AppUtils.getTypeBigDrawableId(mCurrentCategoryLevel1Bean.getTypeValue()));
    }

    private void complete() {
        String aliasName = mTypeNameEt.getText().toString();
        // Only an empty name is rejected here; length is already capped by the text watcher.
        if (TextUtils.isEmpty(aliasName)) {
            toast("分类名称不能为空哦");
            return;
        }
        addSuccess(aliasName);
    }

    private void addSuccess(String aliasName) {
        // Relies on a template having been set by bindData or a grid tap; the alias, renamed and
        // selected flags are all set before the bean is saved.
        mCurrentCategoryLevel1Bean.setTypeAlias(aliasName);
        mCurrentCategoryLevel1Bean.setHasRenamed(true);
        mCurrentCategoryLevel1Bean.setSelected(true);
        BillManager.getInstance().saveCategory(mCurrentCategoryLevel1Bean);
        // The screen closes right after saving, with no result returned to the caller.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_complete_add_cate:
                complete();
                break;
        }
    }
}
