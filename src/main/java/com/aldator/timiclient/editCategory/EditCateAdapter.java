/*
 * Adapter for the category edit list, holding the category beans and three kinds of UI state. Sort
 * mode, toggled by slideSortViews, slides every row's right container by SORT_SCROLL_X. At most
 * one row at a time can be scrolled open to show its unselect/delete buttons; this row is held in
 * mOpViewHolder and closed on the next touch anywhere in the list. The row being dragged gets a
 * highlighted background. Each change to the order, selection or list content is written through
 * BillManager and recordOrder, which stores the current type-value order in UserSession.
 */
package com.aldator.timiclient.editCategory;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.manager.BillManager;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.service.BookService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.AppUtils;

import java.util.Collections;
import java.util.List;

public class EditCateAdapter extends RecyclerView.Adapter<EditCateAdapter.ViewHolder> {

    private Context mContext;
    private RecyclerView mRecyclerView;

    private LayoutInflater mLayoutInflater;
    private boolean mSortModel = false;
    /**
     * Negative offset used as the right container's scrollX outside sort mode; in sort mode the
     * scroll is 0.
     */
    private static final int SORT_SCROLL_X = -AppUtils.dpToPx(37.0F);
    private List<CategoryLevel1Bean> mData;
    private boolean mIsIncome = false;

    private ItemTouchHelper mItemTouchHelper;
    /**
     * The row currently highlighted by a drag, so its background can be reset when the drag state
     * changes again.
     */
    private ViewHolder mDragViewHolder; //缓存拖动时的ViewHolder

    public EditCateAdapter(Context context, @NonNull RecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
        mLayoutInflater = LayoutInflater.from(mContext);

        mItemTouchHelper = new ItemTouchHelper(new CateListCallBack(mRecyclerView));
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Any touch the list sees first closes an open row. Returning false lets the touch go on
        // to its usual target.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (mOpViewHolder != null) {
                    slideOutOpView();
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


    public void setData(List<CategoryLevel1Bean> data, boolean isIncome) {
        // Counts as a first load when there was no list before or the previous list was empty.
        // Only later loads scroll to the end.
        boolean firstSet = mData == null ? true : mData.isEmpty();
        mData = data;
        mIsIncome = isIncome;
        notifyDataSetChanged();
        // Stores the order of the newly loaded list at once, so the saved order matches what is
        // shown.
        recordOrder();
        if (!firstSet) {
            mRecyclerView.smoothScrollToPosition(mData.size() - 1);
        }
    }

    private ValueAnimator mSortSlideAnim;

    public boolean slideSortViews() {
        mSortModel = !mSortModel;
        if (mSortSlideAnim == null) {
            // Created once and reused. Its start and end values are set again before every start.
            mSortSlideAnim = ValueAnimator.ofInt(0, SORT_SCROLL_X).setDuration(300);
            mSortSlideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the rows currently on screen get the scroll. Rows attached later get theirs
                // in onViewAttachedToWindow.
                int childCount = mRecyclerView.getChildCount();
                for (int i = 0; i < childCount; i ++) {
                    View child = mRecyclerView.getChildAt(i);
                    ViewHolder viewHolder = (ViewHolder) mRecyclerView.getChildViewHolder(child);
                    int newScroll = (int) animation.getAnimatedValue();
                    viewHolder.mRightContainerLl.setScrollX(newScroll);
                }
            }
        });
        }

        // Entering sort mode animates from SORT_SCROLL_X to 0, and leaving it animates from 0 back
        // to SORT_SCROLL_X.
        if (mSortModel) {
            mSortSlideAnim.setIntValues(SORT_SCROLL_X, 0);
        } else {
            mSortSlideAnim.setIntValues(0, SORT_SCROLL_X);
        }
        mSortSlideAnim.start();
        return mSortModel;
    }


    public boolean isSortModel() {
        return mSortModel;
    }

    private ObjectAnimator mSlideInAnim;

    private void slideInOpView(ViewHolder viewHolder, boolean isSelected) {
        // Rows never open in sort mode.
        if (mSortModel) {
            return;
        }
        if (viewHolder != null) {
            mOpViewHolder = viewHolder;
            int targetScroll;
            if (isSelected) {
                mOpViewHolder.mUnSelectView.setVisibility(View.VISIBLE);
                // For a selected custom category, both buttons are shown and the row scrolls by
                // their total width. For example, widths of 60px and 80px give a scroll of 140px.
                // Otherwise only the delete button's width is used.
                targetScroll = mOpViewHolder.mDeleteView.getWidth() + mOpViewHolder.mUnSelectView.getWidth();
            } else {
                mOpViewHolder.mUnSelectView.setVisibility(View.GONE);
                targetScroll = mOpViewHolder.mDeleteView.getWidth();
            }
            if (mSlideInAnim == null) {
                // One animator is shared and retargeted for each row. The initial values are
                // placeholders, because setIntValues replaces them.
                mSlideInAnim = ObjectAnimator.ofInt(mOpViewHolder.itemView, "scrollX",
                        0, AppUtils.dpToPx(150.0F)).setDuration(300);
            }
            mSlideInAnim.setIntValues(0, targetScroll);
            mSlideInAnim.setTarget(mOpViewHolder.itemView);
            mSlideInAnim.start();
        }
    }


    private ObjectAnimator mSlideOutAnim;

    private void slideOutOpView() {
        if (mSortModel) {
            return;
        }
        if (mOpViewHolder != null) {
            if (mSlideOutAnim == null) {
                mSlideOutAnim = ObjectAnimator.ofInt(mOpViewHolder.itemView, "scrollX",
                        AppUtils.dpToPx(150.0F), 0).setDuration(300);
            }
            // Starts from the row's current scroll, so a row still opening closes from where it
            // is.
            int currentScroll = mOpViewHolder.itemView.getScrollX();
            mSlideOutAnim.setIntValues(currentScroll, 0);
            mSlideOutAnim.setTarget(mOpViewHolder.itemView);
            mSlideOutAnim.start();
            // Cleared at once, so later touches don't start the close again. The animator still
            // holds the view it is closing.
            mOpViewHolder = null;
        }
    }

    private ViewHolder mOpViewHolder; //左滑时的ViewHolder

    /**
     * Closes any open row and then opens the given one. A null holder only closes, and canDelete
     * decides whether the unselect button is also shown.
     */
    public void setNewOpView(ViewHolder viewHolder, boolean canDelete) {
        slideOutOpView();
        slideInOpView(viewHolder, canDelete);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_edit_cate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryLevel1Bean bean = mData.get(position);
        holder.mTypeIconIv.setImageResource(AppUtils.getTypeBigDrawableId(bean.getTypeValue()));
        holder.mTypeNameTv.setText(bean.getShownName());
        // INVISIBLE rather than GONE, so the tag keeps its space in every row.
        holder.mCustomTagTv.setVisibility(isCustomCategory(bean) ? View.VISIBLE : View.INVISIBLE);
        if (isLockedCategory(bean)) {
            holder.mStatusIv.setImageResource(R.drawable.type_disble);
        } else {
            if (bean.isSelected()) {
                holder.mStatusIv.setImageResource(R.drawable.cate_sel);
            } else {
                holder.mStatusIv.setImageResource(R.drawable.cate_unsel);
            }
        }
        // The click, fling, delete and select handlers read the bean back from this tag, so it
        // must be set on every bind.
        holder.itemView.setTag(R.id.data_item, bean);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mSortModel) {
            holder.mRightContainerLl.setScrollX(0);
        } else {
            holder.mRightContainerLl.setScrollX(SORT_SCROLL_X);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mSortIv;
        public ImageView mTypeIconIv;
        public TextView mTypeNameTv;
        public TextView mCustomTagTv;
        public ImageView mStatusIv;
        public View mRightContainerLl;
        public View mDeleteView;
        public View mUnSelectView;

        private final float FLING_SLOP = 0;

        protected GestureDetectorCompat mGestureDetector;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_cate_status:
                    clickStatusBtn();
                    break;
                case R.id.tv_unselect:
                    setItemTypeSelected(this, false);
                    break;
                case R.id.tv_delete:
                    deleteItemType(this);
                    break;
                default:
                    break;
            }
        }

        /**
         * Does nothing in sort mode, on the row that is already open, or on locked categories. A
         * selected custom category opens its buttons. Any other category has its selection
         * toggled.
         */
        private void clickStatusBtn() {
            if (mSortModel) {
                return;
            }
            if (mOpViewHolder == this) {
                return;
            }
            CategoryLevel1Bean bean = (CategoryLevel1Bean) itemView.getTag(R.id.data_item);
            if (isLockedCategory(bean)) {
                return;
            }
            if (isCustomCategory(bean) && bean.isSelected()) {
                setNewOpView(this, true);
            } else {
                setItemTypeSelected(this, !bean.isSelected());
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            mGestureDetector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Only a fling that moves further left than it moves vertically, on a custom
                    // category, opens the row. The unselect button appears only when the category
                    // is selected.
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    CategoryLevel1Bean bean = (CategoryLevel1Bean) ViewHolder.this.itemView.getTag(R.id.data_item);
                    if (Math.abs(dx) > Math.abs(dy) && dx < 0 && isCustomCategory(bean)) {
                        setNewOpView(ViewHolder.this, bean.isSelected());
                        return true;
                    }
                    return false;
                }
            });
            mSortIv = (ImageView) itemView.findViewById(R.id.iv_sort);
            mTypeIconIv = (ImageView) itemView.findViewById(R.id.iv_type_image);
            mTypeNameTv = (TextView) itemView.findViewById(R.id.tv_type_name);
            mCustomTagTv = (TextView) itemView.findViewById(R.id.tv_custom_tag);
            mStatusIv = (ImageView) itemView.findViewById(R.id.iv_cate_status);
            mRightContainerLl = itemView.findViewById(R.id.ll_right_container);
            mDeleteView = itemView.findViewById(R.id.tv_delete);
            mUnSelectView = itemView.findViewById(R.id.tv_unselect);

            mStatusIv.setOnClickListener(this);
            mDeleteView.setOnClickListener(this);
            mUnSelectView.setOnClickListener(this);
            mSortIv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Dragging begins as soon as the handle is pressed, without waiting for a
                        // long press. Returning false leaves the event to other listeners.
                        mItemTouchHelper.startDrag(mRecyclerView.getChildViewHolder(ViewHolder.this.itemView));
                    }
                    return false;
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch on the row goes through the fling detector, and returning true
                    // consumes it so the detector gets the whole gesture.
                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    private boolean isCustomCategory(CategoryLevel1Bean bean) {
        // A null bean counts as custom. Only beans flagged as default are excluded.
        return bean == null || !bean.isDefault();
    }

    private boolean isLockedCategory(CategoryLevel1Bean bean) {
        // Type values 0 and 1 are locked: they show the disabled icon and clickStatusBtn ignores
        // them.
        return bean != null
                && (bean.getTypeValue() == 0
                || bean.getTypeValue() == 1);
    }

    public boolean moveItem(int fromPosition, int toPosition) {
        // Called once for each step of a drag, so the order is stored again after every swap.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        recordOrder();
        return true;
    }


    public void onDraggedChanged(RecyclerView.ViewHolder viewHolder) {
        // Puts a white background back on the previously dragged row before highlighting the new
        // one. With a null holder the highlight is cleared and mDragViewHolder becomes null.
        if (mDragViewHolder != null) {
            mDragViewHolder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        if (viewHolder != null) {
            viewHolder.itemView.setBackgroundResource(R.drawable.item_edit_cate_drag_bg);
        }
        mDragViewHolder = (ViewHolder) viewHolder;
    }

    private void deleteItemType(ViewHolder viewHolder) {
        CategoryLevel1Bean bean = (CategoryLevel1Bean) viewHolder.itemView.getTag(R.id.data_item);
        // Resets the alias, the renamed flag and the selection, then saves the bean. The bean is
        // only taken out of this list here.
        bean.setHasRenamed(false);
        bean.setTypeAlias("");
        bean.setSelected(false);
        BillManager.getInstance().saveCategory(bean);
        mData.remove(bean);
        // The adapter position is still correct here, because the removal has not been laid out
        // yet.
        notifyItemRemoved(viewHolder.getAdapterPosition());
        recordOrder();
        // The category's budget in the current book is deleted after the list and stored order are
        // updated.
        BillManager.getInstance().deleteCategoryBudget(BookService.getInstance().getCurrentBookId(),
                bean.typeValue);
    }

    private void setItemTypeSelected(ViewHolder viewHolder, boolean selected) {
        CategoryLevel1Bean bean = (CategoryLevel1Bean) viewHolder.itemView.getTag(R.id.data_item);
        bean.setSelected(selected);
        BillManager.getInstance().saveCategory(bean);
        // The row stays in the list and is only rebound, so its status icon updates.
        notifyItemChanged(viewHolder.getAdapterPosition());
        recordOrder();
        // Deselecting also deletes the category's budget in the current book. Selecting leaves
        // budgets unchanged.
        if (!selected) {
            BillManager.getInstance().deleteCategoryBudget(BookService.getInstance().getCurrentBookId(),
                    bean.typeValue);
        }
    }

    private void recordOrder() {
        try {
            if (mData != null) {
                // Joins the type values in list order with "|", for example [3, 7, 12] gives
                // "3|7|12", and stores the result under the income or expense key according to
                // mIsIncome.
                StringBuffer buffer = new StringBuffer();
                for (CategoryLevel1Bean bean : mData) {
                    buffer.append(bean.getTypeValue()).append("|");
                }
                // Removes the trailing separator. On an empty list the index is -1, so this
                // throws, the catch prints the trace and no order is stored.
                buffer.deleteCharAt(buffer.length() - 1);
                if (mIsIncome) {
                    UserSession.getInstance().setIncomeCateOrder(buffer.toString());
                } else {
                    UserSession.getInstance().setOutcomeCateOrder(buffer.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
