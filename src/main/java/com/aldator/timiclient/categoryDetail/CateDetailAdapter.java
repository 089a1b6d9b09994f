/*
 * Binds a list of Item records to timeline rows in a RecyclerView. Each row shows the category
 * name with its amount to two decimals, an optional remark and an optional picture, and a date
 * label and dot that only the first row of each calendar day shows in full. Tapping a row pops up
 * edit and delete buttons with a scale animation, and the adapter keeps the open row in
 * mOperationVH. A touch listener on the RecyclerView closes those buttons when a press lands
 * outside them. Delete asks for confirmation, animates the buttons away and then removes the
 * record through BillManager, while edit opens AccountingActivity with the item's ID. No rows
 * appear until setDataAndNotify supplies a list.
 */
package com.aldator.timiclient.categoryDetail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.view.ViewUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.ui.SinglePhotoActivity;
import com.aldator.timiclient.ui.view.DeleteItemDialog;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.List;

/**
 * 类别详情的Timeline数据 Adapter
 */

public class CateDetailAdapter extends RecyclerView.Adapter<CateDetailAdapter.ViewHolder> {

    /**
     * Negative, so the delete button slides left by 60dp when the show animation reaches 1 and
     * slides back to 0 as the dismiss animation reaches 0.
     */
    private final static float EDIT_BTN_TRANSLATION_X = -AppUtils.dpToPx(60);

    /**
     * Null until setDataAndNotify is first called, and getItemCount reports 0 then. setTime also
     * reads the previous entry in this list to decide the date grouping.
     */
    private List<Item> mData;
    private final RecyclerView mRecyclerView;
    /**
     * The row whose edit and delete buttons are currently open, or null. showOperationBtn sets it,
     * and it is cleared when that row's buttons finish hiding, are hidden at once, or start the
     * delete animation.
     */
    private ViewHolder mOperationVH;
    /**
     * True when the list spans all time instead of one month; it switches the date label to
     * month-and-day and allows a year line.
     */
    private boolean mIsAllTime = false;

    public CateDetailAdapter(RecyclerView recyclerView) {
        super();

        // Fail fast here, because the touch listener, resource lookups and click handlers all go
        // through this RecyclerView.
        if (recyclerView == null) {
            throw new RuntimeException("recyclerView不能为空啊");
        }

        mRecyclerView = recyclerView;
        // The listener only watches presses and never consumes them. On ACTION_DOWN outside the
        // open row's two buttons, it animates them away. Returning false still lets the press
        // reach the child, so tapping another row closes the old buttons and its click then opens
        // the new ones.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (mOperationVH != null && e.getActionMasked() == MotionEvent.ACTION_DOWN
                        && !ViewUtils.isTouchInView(e, mOperationVH.mEditBtn)
                        && !ViewUtils.isTouchInView(e, mOperationVH.mDeleteBtn)) {
                    mOperationVH.dismissOperationBtn();
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Hides any open buttons without animation before refreshing, because the holder showing them
     * may be rebound to a different item. isAllTime is passed to every row's setTime on the next
     * bind.
     */
    public void setDataAndNotify(List<Item> data, boolean isAllTime) {
        mData = data;
        mIsAllTime = isAllTime;
        dismissOperationBtnImmediately();
        notifyDataSetChanged();
    }

    public void dismissOperationBtnImmediately() {
        if (mOperationVH != null) {
            mOperationVH.dismissOperationBtnImmediately();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cate_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = mData.get(position);
        if (item != null) {
            holder.setNameMoney(item.getItemTypeName(), item.getItemMoney());
            holder.setTime(position, mIsAllTime);
            holder.setRemark(item.getRemark());
            holder.setItemPic(item.getImgOfHighestPriority());
            // Kept on the holder so the picture, edit and delete handlers know which record they
            // act on.
            holder.mItem = item;
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Holds one row's views and its own lazily built animators. As an inner class, it reads and
     * writes the adapter's mData, mOperationVH and mRecyclerView. The holder itself is the click
     * listener for the whole row, its picture and both buttons.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mMonthDayTv;
        TextView mYearTv;
        TextView mCateNameMoneyTv;
        TextView mRemarkTv;
        View mTimeLineDotView;
        ImageView mItemPicIv;

        View mDeleteBtn;
        View mEditBtn;

        ValueAnimator mShowAnimator;
        ValueAnimator mDeleteAnimator;
        ValueAnimator mDismissAnimator;

        Item mItem;

        public ViewHolder(View itemView) {
            super(itemView);

            mMonthDayTv = (TextView) itemView.findViewById(R.id.tv_month_day);
            mYearTv = (TextView) itemView.findViewById(R.id.tv_year);
            mCateNameMoneyTv = (TextView) itemView.findViewById(R.id.tv_cate_name_money);
            mRemarkTv = (TextView) itemView.findViewById(R.id.tv_remark);
            mTimeLineDotView = itemView.findViewById(R.id.cate_detail_dot);
            mItemPicIv = (ImageView) itemView.findViewById(R.id.iv_item_pic);

            mDeleteBtn = itemView.findViewById(R.id.btn_delete);
            mEditBtn = itemView.findViewById(R.id.btn_edit);

            mItemPicIv.setOnClickListener(this);
            itemView.setOnClickListener(this);
            mDeleteBtn.setOnClickListener(this);
            mEditBtn.setOnClickListener(this);
        }

        void setItemPic(String itemPicUrl) {
            // An empty or null URL removes the picture from the layout with GONE, so the row
            // shrinks to its text.
            if (TextUtils.isEmpty(itemPicUrl)) {
                mItemPicIv.setVisibility(View.GONE);
            } else {
                mItemPicIv.setVisibility(View.VISIBLE);
                ImageUtils.displayImage(mItemPicIv, itemPicUrl);
            }

            // Only a visible picture is sized; the row may not be attached to the window yet.
            // The post lets layout run first so getWidth is measured; height becomes 3/4 of width,
            // e.g. 320px wide gives 240px tall.
            if (mItemPicIv.getVisibility() == View.VISIBLE) {
                mItemPicIv.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = mItemPicIv.getLayoutParams();
                        params.height = mItemPicIv.getWidth() * 3 / 4;
                        mItemPicIv.setLayoutParams(params);
                    }
                });
            }
        }

        /**
         * Picks the dot style and date labels by comparing this item's creation time with the
         * previous item's in mData. For that reason, same-day items must sit next to each other in
         * the list for grouping to work.
         */
        void setTime(int position, boolean isAllTime) {
            Item currentItem = mData.get(position);
            if (currentItem != null) {
                if (isAllTime) {
                    // All-time labels carry month and day ("MM月dd日"), so they get a smaller size
                    // than the day-only label used for a single month.
                    mMonthDayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else {
                    mMonthDayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                GradientDrawable drawable;
                // Row 0 always starts a new day group; every later row is checked against its
                // predecessor.
                if (position != 0) {
                    Item previousItem = mData.get(position - 1);
                    if (DateUtils.isSameDay(currentItem.getItemCreate(), previousItem.getItemCreate())) {
                        drawable = (GradientDrawable) ResourcesCompat
                                .getDrawable(mRecyclerView.getResources(), R.drawable.cate_detail_time_line_dot_2, null);
                        // INVISIBLE keeps the label's space, so the row's layout lines up with
                        // rows that show a date, while the year line is dropped entirely.
                        mMonthDayTv.setVisibility(View.INVISIBLE);
                        mYearTv.setVisibility(View.GONE);
                    } else {
                        // mutate() gives this row its own drawable state, so setStroke with the
                        // category colour does not alter other rows created from the same
                        // resource.
                        drawable = (GradientDrawable) ResourcesCompat
                                .getDrawable(mRecyclerView.getResources(), R.drawable.cate_detail_time_line_dot_1, null).mutate();
                        CategoryLevel1Bean categoryLevel1Bean = BillManager.getInstance().getCategoryByType(currentItem.getItemType());
                        // Draws a 2dp ring in the colour string of the item's category from
                        // BillManager, parsed by Color.parseColor.
                        drawable.setStroke(AppUtils.dpToPx(2), Color.parseColor(categoryLevel1Bean.getTypeColor()));

                        mMonthDayTv.setVisibility(View.VISIBLE);
                        long itemCreateTime = currentItem.getItemCreate();
                        if (isAllTime) {
                            mMonthDayTv.setText(DateUtils.formatTime(itemCreateTime, "MM月dd日"));
                            // The year line appears only for items outside the current year. For
                            // example, an item from last year shows "yyyy年" under its month and
                            // day, while one from this year shows no year.
                            if (DateUtils.isSameYear(System.currentTimeMillis(), itemCreateTime)) {
                                mYearTv.setVisibility(View.GONE);
                            } else {
                                mYearTv.setVisibility(View.VISIBLE);
                                mYearTv.setText(DateUtils.formatTime(itemCreateTime, "yyyy年"));
                            }
                        } else {
                            mYearTv.setVisibility(View.GONE);
                            mMonthDayTv.setText(DateUtils.formatTime(itemCreateTime, "dd日"));
                        }
                    }
                } else {
                    // This branch repeats the new-day case above for the first row, which has no
                    // predecessor to compare with.
                    drawable = (GradientDrawable) ResourcesCompat
                            .getDrawable(mRecyclerView.getResources(), R.drawable.cate_detail_time_line_dot_1, null).mutate();
                    CategoryLevel1Bean categoryLevel1Bean = BillManager.getInstance().getCategoryByType(currentItem.getItemType());
                    drawable.setStroke(AppUtils.dpToPx(2), Color.parseColor(categoryLevel1Bean.getTypeColor()));
                    mMonthDayTv.setVisibility(View.VISIBLE);

                    long itemCreateTime = currentItem.getItemCreate();
                    if (isAllTime) {
                        mMonthDayTv.setText(DateUtils.formatTime(itemCreateTime, "MM月dd日"));
                        if (DateUtils.isSameYear(System.currentTimeMillis(), itemCreateTime)) {
                            mYearTv.setVisibility(View.GONE);
                        } else {
                            mYearTv.setVisibility(View.VISIBLE);
                            mYearTv.setText(DateUtils.formatTime(itemCreateTime, "yyyy年"));
                        }
                    } else {
                        mYearTv.setVisibility(View.GONE);
                        mMonthDayTv.setText(DateUtils.formatTime(itemCreateTime, "dd日"));
                    }
                }
                // Set on every bind, so a recycled row never keeps the dot from its previous
                // position.
                mTimeLineDotView.setBackground(drawable);
            }
        }

        void setRemark(String remark) {
            if (TextUtils.isEmpty(remark)) {
                mRemarkTv.setVisibility(View.GONE);
            } else {
                mRemarkTv.setVisibility(View.VISIBLE);
                mRemarkTv.setText(remark);
            }
        }

        void setNameMoney(String name, double amount) {
            // Joins the name and the amount with two spaces, and the amount is rounded to two
            // decimals; for example, a name with 12.5 shows as that name followed by "  12.50".
            mCateNameMoneyTv.setText(name + "  " + String.format("%.2f", amount));
        }

        /**
         * Marks this row as open, then plays 0 to 1 over 300ms: both buttons grow from nothing and
         * the delete button slides to -60dp. The animator is built once per holder and reused on
         * later calls.
         */
        void showOperationBtn() {
            mOperationVH = this;
            if (mShowAnimator == null) {
                mShowAnimator = ValueAnimator.ofFloat(0.f, 1.f).setDuration(300);
                mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDeleteBtn.setTranslationX(EDIT_BTN_TRANSLATION_X * value);

                        mEditBtn.setScaleX(value);
                        mEditBtn.setScaleY(value);
                        mDeleteBtn.setScaleX(value);
                        mDeleteBtn.setScaleY(value);
                    }
                });
            }

            // Scale is forced to 0 before the buttons become visible, so they do not flash at full
            // size before the first animation frame.
            mEditBtn.setScaleX(0.f);
            mEditBtn.setScaleY(0.f);
            mDeleteBtn.setScaleX(0.f);
            mDeleteBtn.setScaleY(0.f);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.VISIBLE);
            mShowAnimator.start();
        }

        /**
         * Plays the show animation in reverse, from 1 to 0. Cleanup waits for the value to reach
         * 0.
         */
        void dismissOperationBtn() {
            if (mDismissAnimator == null) {
                mDismissAnimator = ValueAnimator.ofFloat(1.f, 0.f).setDuration(300);
                mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDeleteBtn.setTranslationX(EDIT_BTN_TRANSLATION_X * value);

                        mEditBtn.setScaleX(value);
                        mEditBtn.setScaleY(value);
                        mDeleteBtn.setScaleX(value);
                        mDeleteBtn.setScaleY(value);

                        if (value == 0.f) {
                            mDeleteBtn.setVisibility(View.INVISIBLE);
                            mEditBtn.setVisibility(View.INVISIBLE);
                            // Cleared only if it still points here, because another row may have
                            // become the open one while this dismiss was running.
                            if (mOperationVH == ViewHolder.this) {
                                mOperationVH = null;
                            }
                        }
                    }
                });
            }
            mDismissAnimator.start();
        }

        /**
         * Hides the buttons in one step with no animation, resetting slide and scale;
         * setDataAndNotify relies on this.
         */
        void dismissOperationBtnImmediately() {
            mDeleteBtn.setTranslationX(0);
            mEditBtn.setScaleX(0);
            mEditBtn.setScaleY(0);
            mDeleteBtn.setScaleX(0);
            mDeleteBtn.setScaleY(0);
            mDeleteBtn.setVisibility(View.INVISIBLE);
            mEditBtn.setVisibility(View.INVISIBLE);
            if (mOperationVH == ViewHolder.this) {
                mOperationVH = null;
            }
        }

        /**
         * Releases the open-row marker at once, then shrinks both buttons from 1 to 0 without
         * sliding them back. The record is deleted only on the final frame, so it stays in
         * BillManager for the 300ms of the animation.
         */
        void delete() {
            if (mOperationVH == this) {
                mOperationVH = null;
            }
            if (mDeleteAnimator == null) {
                mDeleteAnimator = ValueAnimator.ofFloat(1.f, 0.f).setDuration(300);
                mDeleteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Visibility is forced on each frame, so the buttons stay drawn while they
                        // shrink.
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mEditBtn.setVisibility(View.VISIBLE);

                        Float value = (Float) animation.getAnimatedValue();

                        mEditBtn.setScaleX(value);
                        mEditBtn.setScaleY(value);
                        mDeleteBtn.setScaleX(value);
                        mDeleteBtn.setScaleY(value);

                        if (value == 0.f) {
                            // After deleting by ID, the buttons are hidden and their scale is
                            // restored to 1. showOperationBtn resets the scale to 0 anyway before
                            // the next show.
                            BillManager.getInstance().deleteItem(mItem.getID());
                            mDeleteBtn.setVisibility(View.INVISIBLE);
                            mEditBtn.setVisibility(View.INVISIBLE);
                            mEditBtn.setScaleX(1.f);
                            mEditBtn.setScaleY(1.f);
                            mDeleteBtn.setScaleX(1.f);
                            mDeleteBtn.setScaleY(1.f);
                        }
                    }
                });
            }
            mDeleteAnimator.start();
        }

        void edit() {
            dismissOperationBtn();
            // The cast requires the RecyclerView's context to be an Activity; any other context
            // type would throw ClassCastException.
            AccountingActivity.invokeEdit((Activity) mRecyclerView.getContext(), mItem.getID());
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // If this row is already open, the tap does not reopen it. The touch listener has
                // just begun its dismiss, and mOperationVH still points here until that animation
                // ends, so a quick tap on the open row closes it.
                if (mOperationVH != this) {
                    showOperationBtn();
                }
            } else if (v.getId() == R.id.iv_item_pic) {
                if (mItem != null) {
                    SinglePhotoActivity.invoke(mRecyclerView.getContext(), mItem.getImgOfHighestPriority());
                }
            } else if (v.getId() == R.id.btn_delete) {
                // Confirming runs the delete animation. Cancelling closes the dialog and animates
                // the buttons away.
                final DeleteItemDialog dialog = new DeleteItemDialog(mRecyclerView.getContext());
                dialog.setDialogEventListener(new DeleteItemDialog.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        delete();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        dismissOperationBtn();
                    }
                });
                dialog.show();
            } else if (v.getId() == R.id.btn_edit) {
                edit();
            }
        }
    }
}
