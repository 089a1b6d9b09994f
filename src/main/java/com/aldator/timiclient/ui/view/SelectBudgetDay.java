/*
 * Horizontal day picker for days 1 to 28, built on a RecyclerView. The scroll offset is tracked by
 * summing dx into mScrollX. When scrolling stops, the offset is turned into a day and the list
 * smooth-scrolls to that day's exact offset. The listener is told only when a stop lands exactly
 * on that offset. Item widths live in static ViewHolder fields that are set when the first holder
 * is created, and setDay scrolls only after that point; taps on a day go through setDay and the
 * same settle path.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;

public class SelectBudgetDay extends FrameLayout {

    @BindView(R.id.rv)
    RecyclerView mRv;

    private Adapter mAdapter;
    private boolean mInit;

    /**
     * Selected day; the adapter also reads it to colour the current item.
     */
    private int mDay = 1;

    /**
     * Horizontal offset in pixels, built by adding every dx, since RecyclerView reports only
     * deltas.
     */
    private int mScrollX;

    private OnEventListener mOnEventListener;

    public SelectBudgetDay(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_select_budget_day, this, true);
        ButterKnife.bind(this);

        mRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new Adapter();
        mRv.setAdapter(mAdapter);

        mRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mScrollX += dx;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Turns the offset into a day. With ITEM_WIDTH 144 and mScrollX 300, the value
                    // is 300/144+1 = 3, passed to MathUtils.between with 1 and 28 as the bounds.
                    int selectDay = MathUtils.between(1, mScrollX / ViewHolder.ITEM_WIDTH + 1, 28).intValue();
                    setDay(selectDay);

                    // Rebinds all items so the highlight colour moves to the new day.
                    mAdapter.notifyDataSetChanged();

                    // In the example above the target is 288, not 300, so setDay scrolls by -12
                    // and nothing fires yet. The next idle state is at 288, which matches, and
                    // onSelect is called.
                    if (getScrollTarget(selectDay) == mScrollX) {
                        if (mOnEventListener != null) {
                            mOnEventListener.onSelect(selectDay);
                        }
                    }
                }
            }
        });
    }

    public void setDay(int day) {
        mDay = day;

        // Before the first holder is created the widths are unknown, so only the day is stored; the
        // scroll to it is made once that holder exists.
        if (mInit) {
            int newScrollX = getScrollTarget(day);
            mRv.smoothScrollBy(newScrollX - mScrollX, 0);
        }
    }

    public int getDay() {
        return mDay;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Day d sits d-1 item widths in, so offset 0 shows day 1 right after the leading spacer.
     */
    private int getScrollTarget(int day) {
        return (day - 1) * DensityUtils.dp2px(48.0);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static fields, so they are shared by every SelectBudgetDay instance and rewritten by
         * each instance's adapter when it creates its first holder.
         */
        public static int ITEM_WIDTH;
        public static int STUB_WIDTH;
        public TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return 30; // 首尾各一个占位项
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (!mInit) {
                ViewHolder.ITEM_WIDTH = DensityUtils.dp2px(48.0);
                // Half the root view width minus half an item, so the first and last days can
                // reach the middle.
                ViewHolder.STUB_WIDTH = SelectBudgetDay.this.getRootView().getWidth() / 2 - ViewHolder.ITEM_WIDTH / 2;
                mInit = true;
                // Posted so the scroll to the stored day runs after the current layout work, now
                // that the widths are known.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setDay(mDay);
                    }
                });
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_budget_day, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Positions 0 and 29 are width-only spacers; positions 1 to 28 map directly to days 1
            // to 28.
            if (position == 0 || position == getItemCount() - 1) {
                holder.tv.setVisibility(View.GONE);
                // Widths are set on every bind because recycled holders move between spacer and
                // day positions.
                holder.itemView.getLayoutParams().width = ViewHolder.STUB_WIDTH;
                holder.itemView.requestLayout();
            } else {
                holder.itemView.getLayoutParams().width = ViewHolder.ITEM_WIDTH;
                holder.itemView.requestLayout();

                final int day = position;
                // For example, day 5 shows as 05日.
                String text = String.format("%02d日", day);
                holder.itemView.setTag(day);
                holder.tv.setText(text);

                holder.tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Goes through setDay, so onSelect is reached through the scroll-stop path
                        // rather than from here.
                        setDay(day);
                    }
                });

                holder.tv.setVisibility(View.VISIBLE);

                if (day == mDay) {
                    holder.tv.setTextColor(getResources().getColor(R.color.common_orange));
                } else {
                    holder.tv.setTextColor(getResources().getColor(R.color.common_gray_text));
                }
            }
        }
    }

    public interface OnEventListener {
        void onSelect(int day);
    }
}
