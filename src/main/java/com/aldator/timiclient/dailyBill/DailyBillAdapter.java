/*
 * Shows a day's bill items as timeline rows in a RecyclerView. Tapping a row animates in edit and
 * delete buttons. mOperationVH records which holder currently shows those buttons. A touch
 * listener on the RecyclerView starts retracting them on any press outside the buttons.
 * setDataAndNotify swaps the list and scrolls to the item whose ID matches aimLocalId. Binding
 * that item plays a pop-in animation, and the animation clears mAimLocalId when it ends.
 */
package com.aldator.timiclient.dailyBill;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.view.ViewUtils;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.ui.SinglePhotoActivity;
import com.aldator.timiclient.ui.view.DeleteItemDialog;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.List;

public class DailyBillAdapter extends RecyclerView.Adapter<DailyBillAdapter.ViewHolder> {

    /**
     * Negative, so the delete button slides left as the show animation runs; at value 0.5 it sits
     * halfway.
     */
    private static final float EDIT_BTN_TRANSLATION_X = -AppUtils.dpToPx(60f);


    private List<Item> mData;

    private final RecyclerView mRecyclerView;

    /**
     * Holder whose edit and delete buttons are out, or null. Holders clear it only when their own
     * buttons finish hiding or are deleted.
     */
    private ViewHolder mOperationVH;

    /**
     * ID of the item to scroll to and animate; -1 means none, assuming no item has that ID.
     */
    private long mAimLocalId = -1;

    public DailyBillAdapter(RecyclerView recyclerView) {
        if (recyclerView == null) throw new RuntimeException("recyclerView不能为空啊");

        mRecyclerView = recyclerView;

        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Always returns false, so touches still reach the rows. It only retracts open
                // buttons, and only on a press that lands outside both buttons, so their own
                // clicks still work.
                if (mOperationVH == null) return false;
                if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
                if (ViewUtils.isTouchInView(e, mOperationVH.mEditBtn)) return false;
                if (ViewUtils.isTouchInView(e, mOperationVH.mDeleteBtn)) return false;

                mOperationVH.dismissOperationBtn();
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
     * Hides the buttons with no animation, so a holder that is about to be rebound shows no stale
     * buttons.
     */
    public void dismissOperationBtnImmediately() {
        if (mOperationVH != null) {
            mOperationVH.dismissOperationBtnImmediately();
        }
    }

    public void setDataAndNotify(List<Item> data, long aimLocalId) {
        dismissOperationBtnImmediately();
        this.mData = data;
        this.mAimLocalId = aimLocalId;
        // Scrolls to the first matching item only. The offset of 500 is in pixels from the list's
        // top edge. This assumes a LinearLayoutManager, and mData must not be null here.
        notifyDataSetChanged();
        // 如果有找的需求
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getID() == mAimLocalId) {
                ((LinearLayoutManager)mRecyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(i, 500);
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_bill, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = mData.get(position);
        if (item != null) {
            holder.setNameMoney(item.getItemTypeName(), item.getItemMoney());
            holder.setTime(item.getItemCreate());
            holder.setRemark(item.getRemark());
            // Must run before the pop-in below, which measures the row after layout.
            holder.setItemPic(item.getImgOfHighestPriority());
            // getTypeColor must be a string that Color.parseColor accepts, or binding throws.
            holder.setTimeLineDotView(Color.parseColor(
                    BillManager.getInstance().getCategoryByType(item.getItemType()).getTypeColor()));
            holder.setIcon(AppUtils.getTypeBigDrawableId(item.getItemType()));
            holder.mItem = item;

            // mAimLocalId goes back to -1 only when the pop-in animation ends, so a rebind before
            // then replays it.
            if (mAimLocalId == item.getID()) {
                holder.aimItemPopInAnim();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTimeTv;

        TextView mCateNameMoneyTv;
        TextView mRemarkTv;
        ImageView mItemPicIv;
        ImageView mIconIv;
        View mTimeLineDotView;

        View mDeleteBtn;
        View mEditBtn;

        /**
         * Part that the pop-in grows from zero height, pinned at its top.
         */
        View m3thPartView;

        Item mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mTimeTv = (TextView) itemView.findViewById(R.id.tv_time);
            mCateNameMoneyTv = (TextView) itemView.findViewById(R.id.tv_cate_name_money);
            mRemarkTv = (TextView) itemView.findViewById(R.id.tv_remark);
            mTimeLineDotView = itemView.findViewById(R.id.cate_detail_dot);
            mItemPicIv = (ImageView) itemView.findViewById(R.id.iv_item_pic);

            mDeleteBtn = itemView.findViewById(R.id.btn_delete);
            mEditBtn = itemView.findViewById(R.id.btn_edit);

            mIconIv = (ImageView) itemView.findViewById(R.id.iv_icon);

            m3thPartView = itemView.findViewById(R.id.part_3);

            mItemPicIv.setOnClickListener(this);
            itemView.setOnClickListener(this);
            mDeleteBtn.setOnClickListener(this);
            mEditBtn.setOnClickListener(this);
        }

        /**
         * The height is set after layout, so the real width is known. For example, a width of 400
         * gives a height of 300, a 4:3 box. A hidden picture is skipped.
         */
        void setItemPic(String url) {
            if (TextUtils.isEmpty(url)) {
                mItemPicIv.setVisibility(View.GONE);
            } else {
                mItemPicIv.setVisibility(View.VISIBLE);
                ImageUtils.displayImage(mItemPicIv, url);
            }

            if (mItemPicIv.getVisibility() == View.VISIBLE) {
                mItemPicIv.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = mItemPicIv.getLayoutParams();
                        lp.height = mItemPicIv.getWidth() * 3 / 4;
                        mItemPicIv.setLayoutParams(lp);
                    }
                });
            }
        }

        void setTime(long millisecond) {
            mTimeTv.setText(DateUtils.formatTime(millisecond, "HH:mm"));
        }

        /**
         * Requires the dot's background to be a GradientDrawable. Only its outline colour changes,
         * with a stroke width of AppUtils.dpToPx(2f).
         */
        void setTimeLineDotView(@ColorInt int color) {
            GradientDrawable gradientDrawable = (GradientDrawable) mTimeLineDotView.getBackground();
            gradientDrawable.setStroke(AppUtils.dpToPx(2f), color);
        }

        void setRemark(String remark) {
            if (TextUtils.isEmpty(remark)) {
                mRemarkTv.setVisibility(View.GONE);
            } else {
                mRemarkTv.setVisibility(View.VISIBLE);
                mRemarkTv.setText(remark);
            }
        }

        void setIcon(@DrawableRes int icon) {
            mIconIv.setVisibility(View.VISIBLE);
            mIconIv.setImageResource(icon);
        }

        void setNameMoney(String name, double money) {
            // Uses two spaces and two decimals in the default locale; for example, name "Food" and
            // 12.5 give "Food  12.50".
            mCateNameMoneyTv.setText(name + "  " + String.format("%.2f", money));
        }

        /**
         * Each animator is built on first use and reused by this holder after that.
         */
        ValueAnimator mShowAnimator;
        ValueAnimator mDismissAnimator;
        ValueAnimator mDeleteAnimator;

        /**
         * Claims mOperationVH before animating, so a second tap on this row during the animation
         * does not restart it.
         */
        void showOperationBtn() {
            mOperationVH = this;
            if (mShowAnimator == null) {
                mShowAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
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
            // Scales are reset to 0 before starting, so the buttons grow from nothing each time.
            // The icon becomes INVISIBLE rather than GONE, so the row keeps its layout.
            mEditBtn.setScaleX(0);
            mEditBtn.setScaleY(0);
            mDeleteBtn.setScaleX(0);
            mDeleteBtn.setScaleY(0);
            mIconIv.setVisibility(View.INVISIBLE);
            mDeleteBtn.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.VISIBLE);
            mShowAnimator.start();
        }

        /**
         * Runs the show animation backwards, from value 1 to 0.
         */
        void dismissOperationBtn() {
            if (mDismissAnimator == null) {
                mDismissAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float value = (Float) animation.getAnimatedValue();
                        mDeleteBtn.setTranslationX(EDIT_BTN_TRANSLATION_X * value);
                        mEditBtn.setScaleX(value);
                        mEditBtn.setScaleY(value);
                        mDeleteBtn.setScaleX(value);
                        mDeleteBtn.setScaleY(value);
                        // The last frame lands exactly on the end value 0, so this runs once, at
                        // the end. mOperationVH is cleared only if no other holder has claimed it
                        // meanwhile.
                        if (value == 0) {
                            mDeleteBtn.setVisibility(View.INVISIBLE);
                            mEditBtn.setVisibility(View.INVISIBLE);
                            mIconIv.setVisibility(View.VISIBLE);
                            if (mOperationVH == ViewHolder.this) mOperationVH = null;
                        }
                    }
                });
            }
            mDismissAnimator.start();
        }

        void dismissOperationBtnImmediately() {
            mDeleteBtn.setTranslationX(0f);
            mEditBtn.setScaleX(0);
            mEditBtn.setScaleY(0);
            mDeleteBtn.setScaleX(0);
            mDeleteBtn.setScaleY(0);
            mDeleteBtn.setVisibility(View.INVISIBLE);
            mEditBtn.setVisibility(View.INVISIBLE);
            mIconIv.setVisibility(View.VISIBLE);
            if (mOperationVH == ViewHolder.this) mOperationVH = null;
        }

        /**
         * Releases mOperationVH at once, then shrinks the buttons. The item is deleted on the last
         * frame, and the buttons' scales are restored to 1 for the holder's next use.
         */
        void delete() {
            if (mOperationVH == ViewHolder.this) mOperationVH = null;

            if (mDeleteAnimator == null) {
                mDeleteAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                mDeleteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mEditBtn.setVisibility(View.VISIBLE);

                        Float value = (Float) animation.getAnimatedValue();
                        mEditBtn.setScaleX(value);
                        mEditBtn.setScaleY(value);
                        mDeleteBtn.setScaleX(value);
                        mDeleteBtn.setScaleY(value);
                        if (value == 0) {
                            // Uses mItem from the last bind, so the item deleted is whatever the
                            // holder held when the animation finished.
                            BillManager.getInstance().deleteItem(mItem.getID());
                            mDeleteBtn.setVisibility(View.INVISIBLE);
                            mEditBtn.setVisibility(View.INVISIBLE);
                            mIconIv.setVisibility(View.VISIBLE);
                            mEditBtn.setScaleX(1);
                            mEditBtn.setScaleY(1);
                            mDeleteBtn.setScaleX(1);
                            mDeleteBtn.setScaleY(1);
                        }
                    }
                });
            }
            mDeleteAnimator.start();
        }

        void edit() {
            dismissOperationBtn();
            // The RecyclerView's context must be an Activity, or this cast throws.
            AccountingActivity
                    .invokeEdit((Activity) mRecyclerView.getContext(), mItem.getID());
        }

        /**
         * Hides everything first and then waits for layout, because the sizes measured below are
         * zero before it.
         */
        void aimItemPopInAnim() {
            m3thPartView.setScaleY(0);
            m3thPartView.setPivotY(0);

            mTimeTv.setAlpha(0);
            mCateNameMoneyTv.setAlpha(0);
            mIconIv.setScaleX(0);
            mIconIv.setScaleY(0);

            mTimeLineDotView.setVisibility(View.INVISIBLE);

            mIconIv.post(new Runnable() {
                @Override
                public void run() {
                    // The row shrinks by 80% of the part's height. For example, a row of 200 with
                    // a part of 100 gives 120.
                    final float TARGET_SCALE = 0.8f;
                    final float targetHeight = itemView.getHeight()
                            - m3thPartView.getHeight() * TARGET_SCALE;

                    final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    final int originalHeight = layoutParams.height;

                    layoutParams.height = (int) targetHeight;
                    itemView.setLayoutParams(layoutParams);

                    // Centres the icon over the timeline dot. The translation this leaves is what
                    // ani2 later brings back to 0.
                    mIconIv.setX(mTimeLineDotView.getLeft()
                            + (mTimeLineDotView.getWidth() - mIconIv.getWidth()) / 2);
                    mIconIv.setY(mTimeLineDotView.getTop()
                            + (mTimeLineDotView.getHeight() - mIconIv.getHeight()) / 2);

                    // A set's duration applies to every child, so both scale animators run for 400
                    // ms.
                    AnimatorSet ani1 = new AnimatorSet().setDuration(400);
                    ani1.setStartDelay(150);

                    ObjectAnimator iconScaleX = ObjectAnimator
                            .ofFloat(mIconIv, "scaleX", 0, 0.4f, 1f, 0.6f, 1f);
                    iconScaleX.setInterpolator(new AccelerateInterpolator());
                    ObjectAnimator iconScaleY = ObjectAnimator
                            .ofFloat(mIconIv, "scaleY", 0, 0.4f, 1f, 0.6f, 1f);
                    iconScaleY.setInterpolator(new AccelerateInterpolator());
                    ani1.play(iconScaleX).with(iconScaleY);

                    iconScaleX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mTimeLineDotView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });

                    AnimatorSet ani2 = new AnimatorSet().setDuration(300);
                    ani2.setStartDelay(150);
                    float translationX = mIconIv.getTranslationX();
                    float translationY = mIconIv.getTranslationY();
                    ObjectAnimator translationXA = ObjectAnimator
                            .ofFloat(mIconIv, "translationX",
                                    translationX, translationX * 0.7f, 0);
                    translationXA.setInterpolator(new AccelerateInterpolator());

                    ObjectAnimator translationYA = ObjectAnimator
                            .ofFloat(mIconIv, "translationY",
                                    translationY, translationY * 0.7f, 0);
                    translationYA.setInterpolator(new AccelerateInterpolator());

                    // Four evenly spaced keyframes keep the text hidden for the first two thirds
                    // of ani2 and fade it in over the last third.
                    ObjectAnimator timeA = ObjectAnimator.ofFloat(mTimeTv, "alpha", 0, 0, 0, 1f);
                    ObjectAnimator nameA = ObjectAnimator.ofFloat(mCateNameMoneyTv, "alpha", 0, 0, 0, 1f);

                    ani2.play(translationXA).with(translationYA).with(timeA).with(nameA);

                    // With one value, the animation starts from the current scale, 0, so the part
                    // grows open from its top.
                    ObjectAnimator partA =
                            ObjectAnimator.ofFloat(m3thPartView, "scaleY", 1f).setDuration(400);

                    partA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float value = (Float) animation.getAnimatedValue();
                            if (value < 1) {
                                // Using the earlier example, value 0.5 gives 120 + 50 = 170. The
                                // last frame restores the original layout height, which may be a
                                // match or wrap constant.
                                layoutParams.height = (int) (targetHeight + value * m3thPartView.getHeight());
                            } else {
                                layoutParams.height = originalHeight;
                            }
                            itemView.setLayoutParams(layoutParams);
                            // Keeps the growing row on screen while it expands.
                            mRecyclerView.scrollToPosition(mRecyclerView.getChildAdapterPosition(itemView));
                        }
                    });
                    partA.setStartDelay(150);
                    partA.setInterpolator(new AccelerateInterpolator());

                    // The stages run in sequence: icon bounce, then icon move and text fade, then
                    // the part grows. Each stage has its own 150 ms delay, and the whole sequence
                    // has a 200 ms delay.
                    AnimatorSet total = new AnimatorSet();
                    total.play(ani1).before(ani2);
                    total.play(ani2).before(partA);
                    total.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mAimLocalId = -1;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    total.setStartDelay(200);
                    total.start();
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                // A press on an open row first starts its retraction from the touch listener.
                // mOperationVH still points at this row until that ends, so the tap closes the row
                // instead of reopening it.
                if (mOperationVH != ViewHolder.this) {
                    // 点击命中itemView，非删除及编辑按钮
                    LocalStatsLogger.logBdPageBillClick();
                    showOperationBtn();
                }
            } else if (v.getId() == R.id.iv_item_pic) {
                if (mItem != null)
                    SinglePhotoActivity.invoke(mRecyclerView.getContext(),
                            mItem.getImgOfHighestPriority());
            } else if (v.getId() == R.id.btn_delete) {
                final DeleteItemDialog deleteDialog = new DeleteItemDialog(mRecyclerView.getContext());
                deleteDialog.setDialogEventListener(new DeleteItemDialog.DialogEventListener() {
                    @Override
                    public void onConfirm() {
                        delete();
                    }

                    @Override
                    public void onCancel() {
                        deleteDialog.dismiss();
                        dismissOperationBtn();
                    }
                });
                deleteDialog.show();
            } else if (v.getId() == R.id.btn_edit) {
                edit();
            }
        }
    }
}
