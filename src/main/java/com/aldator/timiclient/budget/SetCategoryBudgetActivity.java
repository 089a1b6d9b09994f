/*
 * Lists each sorted first-level category of the current user, paired with its budget for the
 * current book, and lets a tap set or clear that budget. onCreate loads the stored budgets and
 * categories and maps each category to its stored record or a new zero-valued one. It then hands
 * that list to the adapter. The adapter draws each row. On a tap it either asks for an amount
 * through an input dialog or zeroes the budget. Both paths change the record in place, save the
 * whole list through BookService and redraw that row, so the adapter's list is the only state.
 */
package com.aldator.timiclient.budget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.lang.Transformer;
import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.BookCategoryBudget;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.BaseActivity;
import com.aldator.timiclient.ui.view.InputDialog;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class SetCategoryBudgetActivity extends BaseActivity {

    @BindView(R.id.rv)
    RecyclerView mRv;
    private Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_category_budget);
        ButterKnife.bind(this);
        mAdapter = new Adapter();
        // 这里逻辑有点绕，得出 dataList 是 List<BookCategoryBudget>

        final List<BookCategoryBudget> categoryBudgets = BillManager.getInstance().getCategoryBudgets(BookService.getInstance().getCurrentBookId());
        List<CategoryLevel1Bean> categories = BillManager.getInstance().getSortedCategories(UserSession.getInstance().getUserId(), false);

        // The One2One transform turns each category into a BookCategoryBudget, and setDataList
        // stores whatever list foreach returns, so every element must be that type.
        mAdapter.setDataList(Transformer.foreach(categories, new Transformer.One2One() {
            @Override
            public Object transform(Object data) {
                return findBudget((CategoryLevel1Bean) data);
            }

            // Linear scan: the first stored budget whose type matches the category wins. With
            // stored budgets for types 3 and 7, a category of type 5 gets a new record with value
            // 0.0, which the adapter treats as having no budget.
            public BookCategoryBudget findBudget(CategoryLevel1Bean category) {
                for (BookCategoryBudget budget : categoryBudgets) {
                    if (budget.categoryTypeValue == category.typeValue)
                        return budget;
                }
                return new BookCategoryBudget(BookService.getInstance().getCurrentBookId(), category.typeValue, 0.0);
            }
        }));

        mRv.setAdapter(mAdapter);
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter.notifyDataSetChanged();
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Null until setDataList runs; getItemCount reports 0 in that case.
         */
        private List<BookCategoryBudget> mDataList;

        public void setDataList(List<BookCategoryBudget> dataList) {
            this.mDataList = dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_budget, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The row is driven by the budget record; the category name and the big icon are both
            // looked up from its type value.
            final BookCategoryBudget budget = mDataList.get(position);
            final CategoryLevel1Bean category = BillManager.getInstance().getCategoryLevel1ByType(budget.categoryTypeValue);
            final int iconRes = AppUtils.getTypeBigDrawableId(budget.categoryTypeValue);
            holder.icoIv.setImageResource(iconRes);
            holder.nameTv.setText(category.getShownName());
            // A nonzero value shows the label and the selected mark; 150.5 is rendered as the
            // prefix followed by 150.50. Zero hides the label and shows the normal mark.
            if (budget.value != 0) {
                holder.budgetTv.setVisibility(View.VISIBLE);
                holder.budgetTv.setText(String.format("预算%.2f", budget.value));
                holder.mIv.setImageResource(R.drawable.type_select);
            } else {
                holder.budgetTv.setVisibility(View.GONE);
                holder.mIv.setImageResource(R.drawable.type_normal);
            }
            // The listener captures this row's budget object and its bind-time position, and both
            // branches below act on them.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero means no budget yet, so the user is asked for an amount; a nonzero
                    // budget is cleared at once without a prompt.
                    if (budget.value == 0) {
                        new InputDialog(SetCategoryBudgetActivity.this, iconRes, String.format("%s预算", category.getShownName()), InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER, new InputDialog.OnEventListener() {
                            @Override
                            public boolean onEvent(boolean isOk, String editStr) {
                                // Cancel returns true. OK returns true only after a positive
                                // number is parsed and saved. Input like "abc" throws and is
                                // caught, and "-5" parses but fails the check; both fall through
                                // to the toast and return false.
                                if (isOk) {
                                    try {
                                        double value = Double.parseDouble(editStr);
                                        if (value > 0) {
                                            budget.value = value;
                                            // The whole list is saved, not just the changed
                                            // record.
                                            BookService.getInstance().setCategoryBudgets(mDataList);
                                            notifyItemChanged(position);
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
                    } else {
                        budget.value = 0;
                        BookService.getInstance().setCategoryBudgets(mDataList);
                        notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the adapter being asked for a count before setDataList.
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    /**
     * Row holder whose four fields are filled by ButterKnife from the row layout; they are public
     * because the generated binding class assigns them directly.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_ico)
        public ImageView icoIv;
        @BindView(R.id.tv_name)
        public TextView nameTv;
        @BindView(R.id.tv_budget)
        public TextView budgetTv;
        @BindView(R.id.iv)
        public ImageView mIv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Launches this screen from any Context; the activity needs no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SetCategoryBudgetActivity.class);
        context.startActivity(intent);
    }
}
