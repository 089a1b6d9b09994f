/*
 * Shows bill items as a timeline in a RecyclerView. The first row of each day gets a day header,
 * and a month income and outcome header is sent to the subclass through onMonthChanged. setData
 * stores the list and rebuilds per-day totals, per-month income and outcome totals and one date
 * label per row; onBindViewHolder reads these by position and by date key. monthChanged picks the
 * topmost mostly-visible row and runs again on layout changes and on each row attach and detach.
 * The adapter and its holders share mOperationVH, which marks the row whose edit and delete
 * buttons are out, so a tap elsewhere can slide them back.
 */
package com.aldator.timiclient.timeline;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelio.view.ViewUtils;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.accounting.AccountingActivity;
import com.aldator.timiclient.dailyBill.DailyBillActivity;
import com.aldator.timiclient.domain.Item;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.ui.PhotoViewActivity;
import com.aldator.timiclient.ui.view.DeleteItemDialog;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DateUtils;
import com.aldator.timiclient.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must be in this package, because onMonthChanged is package-private. The RecyclerView
 * must already have a LinearLayoutManager when it is passed in.
 */
public abstract class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.VH> {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The row whose edit and delete buttons are shown, or null. showOperationBtn sets it; it is
     * cleared when a dismiss animation ends or when a delete starts.
     */
    private VH mOperationVH;
    /**
     * Items in display order. Day headers and date labels compare each item with the one just
     * before it, so items of one day are grouped only if they are adjacent in this list.
     */
    private List<Item> data;

    /**
     * Holds one label per item, at the same index as data. computeStatistics builds it and
     * onBindViewHolder reads it by position.
     */
    private final List<String> dateList = new ArrayList<>();
    /**
     * When true, dayStatistics sums only income items (type 0 or below); when false, only outcome
     * items (type above 0).
     */
    private boolean incomeStatistics;
    private Map<String, Double> dayStatistics = new HashMap<>();
    /**
     * The two month maps are keyed by DateUtils.formatMonth, the same key monthChanged looks up.
     * They hold both kinds of item whatever incomeStatistics is.
     */
    private Map<String, Double> monthIncomeStatistics = new HashMap<>();
    private Map<String, Double> monthOutcomeStatistics = new HashMap<>();


    /**
     * Fails at once on a null view or a non-linear layout manager, because monthChanged needs
     * findFirstVisibleItemPosition.
     */
    public TimelineAdapter(final RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new RuntimeException("recyclerView不能为空啊");
        }
        mRecyclerView = recyclerView;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            mLayoutManager = (LinearLayoutManager) layoutManager;
        } else {
            throw new RuntimeException("必须是LinearLayoutManager");
        }

        // Watches touches without taking them: onInterceptTouchEvent returns false, so scrolling
        // and row clicks carry on as usual.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // a touch outside the shown edit/delete buttons hides them again
                if (mOperationVH != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // A tap on either shown button is let through, so that button's click handler
                    // can still run.
                    if (!ViewUtils.isTouchInView(e, mOperationVH.mEditView)
                            && !ViewUtils.isTouchInView(e, mOperationVH.mDeleteView)) {
                        mOperationVH.dismissOperationBtn();
                    }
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

        // A relayout, such as a size change, can change which row is on top, so the month header
        // is worked out again.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                monthChanged();
            }
        });
    }

    /**
     * Only the reference to the list is stored. Statistics are rebuilt before notifyDataSetChanged
     * because binding reads dateList and dayStatistics by position.
     */
    public void setData(List<Item> data, boolean incomeStatistics) {
        this.data = data;
        this.incomeStatistics = incomeStatistics;
        // With an empty list no row will be bound or attached, so the header is refreshed here
        // directly.
        if (this.data == null || this.data.size() == 0) {
            monthChanged();
        }
        computeStatistics();

        notifyDataSetChanged();
    }

    private static final int INCOME_TYPE = 0;
    private static final int OUTCOME_TYPE = 1;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == INCOME_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_income, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outcome, parent, false);
        }
        return new VH(itemView);
    }

    /**
     * Type values above 0 use the outcome layout, and 0 or below use the income layout; for
     * example, type 3 gives OUTCOME_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        int type = data.get(position).getItemType();
        if (type > 0) {
            return OUTCOME_TYPE;
        } else {
            return INCOME_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Holders are recycled, so anything an earlier row may have changed (the day header,
        // buttons left out by showOperationBtn) is reset first.
        holder.mDayContainer.setVisibility(View.GONE);
        holder.mDetailView.setVisibility(View.VISIBLE);
        holder.mItemPicContainer.setVisibility(View.VISIBLE);
        holder.mDeleteView.setVisibility(View.INVISIBLE);
        holder.mEditView.setVisibility(View.INVISIBLE);

        Item item = data.get(position);

        holder.mItemName.setText(item.getItemTypeName());
        // Two decimals in the default locale; for example, 12.5 is shown as 12.50.
        holder.mMoney.setText(String.format("%.2f", item.getItemMoney()));
        holder.setRemark(item.getRemark());
        String descriptionItemPicUrl = data.get(position).getImgOfHighestPriority();
        if (!TextUtils.isEmpty(descriptionItemPicUrl)) {
            holder.mItemPic.setVisibility(View.VISIBLE);
            ImageUtils.displayImage(holder.mItemPic, descriptionItemPicUrl);
        }
        else{
            holder.mItemPic.setVisibility(View.GONE);
        }

        holder.mIcon.setImageResource(AppUtils.getTypeBigDrawableId(item.getItemType()));

        // the day header is shown only on the first item of each day
        if (position == 0 || !DateUtils.isSameDay(item.getItemCreate(), data.get(position - 1).getItemCreate())) {
            holder.mDayContainer.setVisibility(View.VISIBLE);
            // Indexed by adapter position, so dateList must have an entry for every item in data.
            holder.mDay.setText(dateList.get(position));
            // Only days that have items of the kind chosen by incomeStatistics have a total; other
            // days show an empty amount.
            Double dayStatis = dayStatistics.get(item.getItemCreateYMD());
            if (dayStatis == null) {
                holder.mDayMoney.setText("");
            } else {
                holder.mDayMoney.setText(String.format("%.2f", dayStatis));
            }
        } else {
            holder.mDayContainer.setVisibility(View.GONE);
        }
        // Stored so that later clicks and monthChanged read the item this holder now shows.
        holder.mItem = item;
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        holder.popIn();
        monthChanged();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        super.onViewDetachedFromWindow(holder);
        monthChanged();
    }

    /**
     * With no visible row, reports the current-month titles with zero totals. Otherwise the top
     * row's creation month picks the titles, and the month maps give the totals.
     */
    public void monthChanged() {
        VH vh;
        int pos = mLayoutManager.findFirstVisibleItemPosition();
        // -1 means no visible row, as with an empty list.
        if (pos == -1) {
            onMonthChanged("当月收入", 0, "当月支出", 0);
            return;
        }
        // The holder can be null if that position has no laid-out view; then nothing is reported.
        vh = (VH) mRecyclerView.findViewHolderForAdapterPosition(pos);
        if (vh != null) {
            // use the next item once the first visible one is mostly scrolled out
            if (vh.itemView.getY() + vh.itemView.getHeight() * 2 / 3 <  mRecyclerView.getPaddingTop()) {
                // Example: height 90, paddingTop 0, y -70 gives -70 + 60 = -10 < 0, so the next
                // row is used; y -50 gives 10, which keeps the first row.
                if (pos + 1 < getItemCount()) {
                    vh = (VH) mRecyclerView.findViewHolderForAdapterPosition(pos + 1);
                }
            }

            if (vh != null) {
                Item item = vh.mItem;

                Calendar cal = Calendar.getInstance();
                int curYear = cal.get(Calendar.YEAR);
                int curMonth = cal.get(Calendar.MONTH);

                cal.setTimeInMillis(item.getItemCreate());
                int itemYear = cal.get(Calendar.YEAR);
                int itemMonth = cal.get(Calendar.MONTH);
                String titleIncome;
                String titleOutcome;
                // Calendar.MONTH counts from 0, hence the +1. An item in the current year but not
                // the current month with MONTH 2 gets "3月" titles; an item from another year gets
                // the year as well.
                if (itemYear == curYear && itemMonth == curMonth) {
                    titleIncome = "当月收入";
                    titleOutcome = "当月支出";
                } else {
                    if (itemYear == curYear) {
                        titleIncome = String.format("%d月收入", itemMonth + 1);
                        titleOutcome = String.format("%d月支出", itemMonth + 1);
                    } else {
                        titleIncome = String.format("%d年%d月收入", itemYear, itemMonth + 1);
                        titleOutcome = String.format("%d年%d月支出", itemYear, itemMonth + 1);
                    }
                }
                String ym = DateUtils.formatMonth(item.getItemCreate());
                Double income = monthIncomeStatistics.get(ym);
                Double outcome = monthOutcomeStatistics.get(ym);
                // A month with no items of one kind has no map entry and reports 0.
                onMonthChanged(titleIncome, Double.valueOf(income == null ? 0 : income),
                        titleOutcome, Double.valueOf(outcome == null ? 0 : outcome));
            }
        }
    }

    /**
     * Receives the header titles and the two month totals picked by monthChanged.
     */
    abstract void onMonthChanged(String titleIncome, double totalIncome, String titleOutcome, double totalOutcome);

    /**
     * Clears all three maps and dateList, then refills them in three passes over data: day totals,
     * date labels, month totals.
     */
    private void computeStatistics() {
        dayStatistics.clear();
        monthIncomeStatistics.clear();
        monthOutcomeStatistics.clear();
        dateList.clear();
        String day;
        String yearMonth;
        if (data != null) {
            for (Item item : data) {
                // Skips items of the other kind; for example, with incomeStatistics true an item
                // of type 2 is skipped.
                if (incomeStatistics && item.getItemType() > 0 ||
                        !incomeStatistics && item.getItemType() <= 0) {
                    continue;
                }
                day = item.getItemCreateYMD();
                Double money = item.getItemMoney();
                if (money == null)
                    break;
                Double dayTmp = dayStatistics.get(day);
                if (dayTmp == null) {
                    dayStatistics.put(day, money);
                } else {
                    dayStatistics.put(day, dayTmp + money);
                }
            }

            // date label of each item, relative to the item before it
            long lastTime = 0;
            String date;
            for (Item item : data) {
                // A lastTime of 0 marks the first item, which is labelled against today: day only
                // in the current month, month and day in the current year, the full date
                // otherwise.
                if (lastTime == 0) {
                    if (DateUtils.isInCurrentMonth(item.getItemCreate())) {
                        date = DateUtils.formatTime(item.getItemCreate(), "dd日");
                    } else if (DateUtils.isInCurrentYear(item.getItemCreate())) {
                        date = DateUtils.formatTime(item.getItemCreate(), "MM月dd日");
                    } else {
                        date = DateUtils.formatTime(item.getItemCreate(), "yyyy年MM月dd日");
                    }
                } else if (DateUtils.isSameDayStrict(item.getItemCreate(), lastTime)) {
                    // Later items are labelled against the item before them, not against today,
                    // checking same day, then same month, then same year, else the full date.
                    date = DateUtils.formatTime(item.getItemCreate(), "");
                } else if (DateUtils.isSameMonth(item.getItemCreate(), lastTime)) {
                    date = DateUtils.formatTime(item.getItemCreate(), "dd日");
                } else if (DateUtils.isSameYear(item.getItemCreate(), lastTime)) {
                    date = DateUtils.formatTime(item.getItemCreate(), "MM月dd日");
                } else {
                    date = DateUtils.formatTime(item.getItemCreate(), "yyyy年MM月dd日");
                }
                // Updated after every item, so each label compares with the item directly before
                // it.
                lastTime = item.getItemCreate();
                dateList.add(date);
            }

            // Month totals cover both kinds: type above 0 goes to outcome, anything else to
            // income.
            for (Item item : data) {
                yearMonth = DateUtils.formatMonth(item.getItemCreate());
                Double money = item.getItemMoney();
                if (money == null)
                    break;
                if (item.getItemType() > 0) {
                    Double monthTmp = monthOutcomeStatistics.get(yearMonth);
                    if (monthTmp == null) {
                        monthOutcomeStatistics.put(yearMonth, money);
                    } else {
                        monthOutcomeStatistics.put(yearMonth, monthTmp + money);
                    }
                } else {
                    Double monthTmp = monthIncomeStatistics.get(yearMonth);
                    if (monthTmp == null) {
                        monthIncomeStatistics.put(yearMonth, money);
                    } else {
                        monthIncomeStatistics.put(yearMonth, monthTmp + money);
                    }
                }
            }

        }
    }

    /**
     * Holds the views of one row and handles taps on the row, the icon, the picture and the two
     * buttons. Its animators are created on first use and kept for later starts.
     */
    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        Item mItem;
        TextView mDayMoney;
        TextView mDay;
        ImageView mIcon;
        ImageView mItemPic;
        TextView mItemName;
        TextView mRemark;
        TextView mMoney;
        View mDayContainer;

        View mEditView;
        View mDeleteView;
        View mDetailView;
        View mItemPicContainer;

        ValueAnimator mPopOutAnimator;
        ValueAnimator mShowAnimator;
        ValueAnimator mDismissAnimator;
        ValueAnimator mDeleteAnimator;

        public VH(View itemView) {
            super(itemView);
            mDay = (TextView) itemView.findViewById(R.id.tv_day);
            mDayMoney = (TextView) itemView.findViewById(R.id.tv_day_money);
            mDayContainer = itemView.findViewById(R.id.rl_day_detail_container);
            mIcon = (ImageView) itemView.findViewById(R.id.type_image);
            mItemPic = (ImageView) itemView.findViewById(R.id.type_item_pic);
            mItemName = (TextView) itemView.findViewById(R.id.tv_type);
            mRemark = (TextView) itemView.findViewById(R.id.tv_remark);
            mMoney = (TextView) itemView.findViewById(R.id.tv_money);
            mDeleteView = itemView.findViewById(R.id.btn_delete);
            mEditView = itemView.findViewById(R.id.btn_edit);
            mDetailView = itemView.findViewById(R.id.rl_detail);
            mItemPicContainer = itemView.findViewById(R.id.type_item_pic_container);

            // Every listener is this holder, and onClick tells the sources apart.
            mIcon.setOnClickListener(this);
            mDeleteView.setOnClickListener(this);
            mEditView.setOnClickListener(this);
            mItemPic.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        void setRemark(String remark) {
            if (TextUtils.isEmpty(remark)) {
                mRemark.setVisibility(View.GONE);
            } else {
                mRemark.setVisibility(View.VISIBLE);
                mRemark.setText(remark);
            }
        }

        @Override
        public void onClick(View v) {
            // A tap on the row opens the daily bill screen for the item's date. The RecyclerView's
            // context must be an Activity, or the cast throws.
            if (v == itemView) {
                LocalStatsLogger.logEnterBdPage();
                DailyBillActivity.invoke((Activity) mRecyclerView.getContext(), new Date(mItem.getItemCreate()), mItem, mIcon);
            } else {
                switch (v.getId()) {
                    case R.id.type_image:
                        LocalStatsLogger.logMainBillIcon();
                        showOperationBtn();
                        break;
                    case R.id.type_item_pic:
                        clickItemPic();
                        break;
                    case R.id.btn_edit:
                        edit();
                        break;
                    case R.id.btn_delete:
                        // Deletion waits for the dialog's confirmation; cancelling slides the
                        // buttons back.
                        final DeleteItemDialog dialog = new DeleteItemDialog(mRecyclerView.getContext());
                        dialog.setDialogEventListener(new DeleteItemDialog.DialogEventListener() {
                            @Override
                            public void onConfirm() {
                                delete();
                            }

                            @Override
                            public void onCancel() {
                                dismissOperationBtn();
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        }

        void clickItemPic(){
            Context context = mRecyclerView.getContext();
            Intent intent = new Intent(context, PhotoViewActivity.class);
            // The picture viewer gets the item's ID under the extra key "LocalId".
            intent.putExtra("LocalId", mItem.getID());
            context.startActivity(intent);
        }

        void showOperationBtn() {
            // Does nothing if this row already shows its buttons.
            if (mOperationVH != this) {
                // Set before animating, so the touch listener can dismiss this row when a tap
                // lands elsewhere.
                mOperationVH = this;
                if (mShowAnimator == null) {
                    // Runs from 1 to 0 over 300 ms. translationX starts at icon.left minus the
                    // button's left, so the buttons start over the icon and slide to their layout
                    // places: with icon left 20 and edit left 200, edit starts at -180 and ends at
                    // 0.
                    mShowAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                    mShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Visibility is set on every frame, so the buttons replace the detail
                            // views from the first frame.
                            mDetailView.setVisibility(View.INVISIBLE);
                            mItemPicContainer.setVisibility(View.INVISIBLE);
                            mDeleteView.setVisibility(View.VISIBLE);
                            mEditView.setVisibility(View.VISIBLE);
                            Float v = (Float) animation.getAnimatedValue();
                            mEditView.setTranslationX((mIcon.getLeft() - mEditView.getLeft()) * v);
                            mDeleteView.setTranslationX((mIcon.getLeft() - mDeleteView.getLeft()) * v);
                        }
                    });
                }
                mShowAnimator.start();
            }
        }

        void dismissOperationBtn() {
            if (mDismissAnimator == null) {
                // The show slide in reverse, from 0 to 1, moving the buttons back over the icon.
                mDismissAnimator = ValueAnimator.ofFloat(0, 1).setDuration(300);
                mDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mDetailView.setVisibility(View.INVISIBLE);
                        mItemPicContainer.setVisibility(View.INVISIBLE);
                        mDeleteView.setVisibility(View.VISIBLE);
                        mEditView.setVisibility(View.VISIBLE);
                        Float v = (Float) animation.getAnimatedValue();
                        mEditView.setTranslationX((mIcon.getLeft() - mEditView.getLeft()) * v);
                        mDeleteView.setTranslationX((mIcon.getLeft() - mDeleteView.getLeft()) * v);

                        // The last frame restores the detail views. mOperationVH is cleared only
                        // if no other row took it over during the 300 ms.
                        if (v == 1f) {
                            mDetailView.setVisibility(View.VISIBLE);
                            mItemPicContainer.setVisibility(View.VISIBLE);
                            mDeleteView.setVisibility(View.INVISIBLE);
                            mEditView.setVisibility(View.INVISIBLE);
                            if (mOperationVH == VH.this) {
                                mOperationVH = null;
                            }
                        }
                    }
                });
            }
            mDismissAnimator.start();
        }

        void delete() {
            // Released first, so a later tap does not try to dismiss a row that is being deleted.
            if (mOperationVH == VH.this) {
                mOperationVH = null;
            }
            if (mDeleteAnimator == null) {
                // Shrinks the buttons and the icon together from 1 to 0 over 300 ms.
                mDeleteAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                mDeleteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mDetailView.setVisibility(View.INVISIBLE);
                        mItemPicContainer.setVisibility(View.INVISIBLE);
                        mDeleteView.setVisibility(View.VISIBLE);
                        mEditView.setVisibility(View.VISIBLE);
                        Float v = (Float) animation.getAnimatedValue();
                        mEditView.setScaleX(v);
                        mEditView.setScaleY(v);
                        mDeleteView.setScaleX(v);
                        mDeleteView.setScaleY(v);
                        mIcon.setScaleX(v);
                        mIcon.setScaleY(v);

                        // at the end of the shrink the item is deleted and the views are reset
                        if (v == 0f) {
                            // The item is removed through BillManager by its ID, once, when the
                            // value reaches 0.
                            BillManager.getInstance().deleteItem(mItem.getID());
                            mDetailView.setVisibility(View.VISIBLE);
                            mItemPicContainer.setVisibility(View.VISIBLE);
                            mDeleteView.setVisibility(View.INVISIBLE);
                            mEditView.setVisibility(View.INVISIBLE);
                            // Scales go back to 1 because a recycled holder would otherwise show a
                            // shrunken icon and buttons.
                            mEditView.setScaleX(1f);
                            mEditView.setScaleY(1f);
                            mDeleteView.setScaleX(1f);
                            mDeleteView.setScaleY(1f);
                            mIcon.setScaleX(1f);
                            mIcon.setScaleY(1f);
                        }
                    }
                });
            }
            mDeleteAnimator.start();
        }

        void popIn() {
            // Pop-in runs only while the list is scrolling, so rows that appear while it is idle
            // show at once.
            int mScrollState = mRecyclerView.getScrollState();
            if (mScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                itemView.setScaleX(0f);
                itemView.setScaleY(0f);
                itemView.setAlpha(0f);
                if (mPopOutAnimator == null) {
                    // Grows scale and alpha together from 0 to 1 over 300 ms.
                    mPopOutAnimator = ValueAnimator.ofFloat(0f, 1).setDuration(300);
                    mPopOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float v = (Float) animation.getAnimatedValue();
                            itemView.setScaleX(v);
                            itemView.setScaleY(v);
                            itemView.setAlpha(v);
                        }
                    });
                }
                mPopOutAnimator.start();
            }
        }

        void edit() {
            // The buttons slide back before the editor opens with the item's ID; the context must
            // be an Activity.
            dismissOperationBtn();
            AccountingActivity.invokeEdit((Activity) mRecyclerView.getContext(), mItem.getID());
        }
    }
}
