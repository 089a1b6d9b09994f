/*
 * Draws one extra header view over an ExpandableListView for the group at the top of the visible
 * rows. The header is never added as a child: onMeasure and onLayout size and place it by hand,
 * configureHeaderView picks its state, offset and alpha from the adapter on every layout and
 * scroll, and dispatchDraw paints it after the rows so it sits on top. Touches inside the header's
 * box are taken by onTouchEvent and turned into a fold or unfold of that group, using the tap
 * state the group listeners write into the adapter. The adapter must implement HeaderAdapter for
 * any header to show.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list that keeps the header of the group at the top pinned over the list. The next
 * group pushes it up; a tap on it folds or unfolds that group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Fills the pinned header and keeps the groups' tap state.
     */
    public interface HeaderAdapter {
        /**
         * 0: no header, 1: header shown, 2: header being pushed up by the next group.
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * Fills the header for the top row's group and child; alpha runs from 0 to 255 and is
         * lowered only while the header is pushed up.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Receives 1 when the group unfolds and 0 when it folds, from the expand and collapse
         * listeners set up in init.
         */
        void setGroupClickStatus(int groupPosition, int status);

        /**
         * Read by onHeaderClick: 1 makes a tap fold the group, any other value unfolds it.
         */
        int getGroupClickStatus(int groupPosition);
    }

    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    /**
     * Kept outside the view tree, so the list's own measure, layout and draw passes never touch
     * it; this class does all three.
     */
    private View mHeaderView;
    /**
     * Written only by configureHeaderView; it gates both drawing and touch capture, so a hidden
     * header never swallows taps.
     */
    private boolean mHeaderViewVisible;
    /**
     * The measured size doubles as the tap box, which is always anchored at the list's top-left
     * corner whatever the header's current offset.
     */
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private HeaderAdapter mHeaderAdapter;
    /**
     * Where the last ACTION_DOWN landed, compared with the ACTION_UP point.
     */
    private float mDownX, mDownY;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The list listens to its own scrolling so the header follows each scroll step.
        setOnScrollListener(this);
        // However a group is folded or unfolded, the adapter keeps its state (1 unfolded, 0 folded)
        // for the pinned header's tap.
        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (mHeaderAdapter != null) {
                    mHeaderAdapter.setGroupClickStatus(groupPosition, 1);
                }
            }
        });
        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if (mHeaderAdapter != null) {
                    mHeaderAdapter.setGroupClickStatus(groupPosition, 0);
                }
            }
        });
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // Explicit layout params are needed because measureChild reads them and the header
            // never passes through addView, which would normally supply them.
            mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        // Makes onMeasure and onLayout size the new header; with null, the next
        // configureHeaderView hides it.
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // Any adapter that does not implement HeaderAdapter clears it, so configureHeaderView
        // hides the header and no tap state is recorded.
        mHeaderAdapter = adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Uses the list's own specs, so the header's width follows the list (MATCH_PARENT) and
            // its height comes from its content.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Puts the header back at the top before configureHeaderView decides whether to push
            // it up.
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            configureHeaderView();
        }
    }

    /**
     * Places the header for the first visible row, as the adapter's state for it says.
     */
    private void configureHeaderView() {
        if (mHeaderView == null || mHeaderAdapter == null || getCount() == 0) {
            mHeaderViewVisible = false;
            return;
        }
        // Packed position of the top row; rows that belong to no group give a negative group,
        // which hides the header.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packed);
        int childPosition = getPackedPositionChild(packed);
        if (groupPosition < 0) {
            mHeaderViewVisible = false;
            return;
        }
        switch (mHeaderAdapter.getHeaderState(groupPosition, childPosition)) {
            case PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                mHeaderAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
                // Only re-lays out when an earlier pushed-up state left the header offset.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // With no first child the header is treated as fully in place.
                int bottom = firstView != null ? firstView.getBottom() : mHeaderViewHeight;
                int y = 0;
                int alpha = MAX_ALPHA;
                // The last child of a group closer to the top than one header height pushes the
                // header up by the difference and fades it.
                if (bottom < mHeaderViewHeight) {
                    // Example: header 40 px tall, first row's bottom at 25 gives y = -15 and alpha
                    // = 255 * 25 / 40 = 159 in integer math.
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                }
                mHeaderAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            // An unknown state keeps whatever visibility the previous call left.
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so it covers them, at the position configureHeaderView gave it.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mHeaderViewVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Returning before super keeps the list from seeing this down, so the row
                    // under the header does not start a press of its own.
                    if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    // A release counts as a tap only if it lands in the header box and moved less
                    // than one header width and height from the down point.
                    float offsetX = Math.abs(x - mDownX);
                    float offsetY = Math.abs(y - mDownY);
                    // A tap on the header folds or unfolds the group it stands for.
                    if (x <= mHeaderViewWidth && y <= mHeaderViewHeight
                            && offsetX <= mHeaderViewWidth && offsetY <= mHeaderViewHeight) {
                        onHeaderClick();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void onHeaderClick() {
        // Reads the same top-row position as configureHeaderView, so it acts on the group the
        // header currently shows.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packed);
        if (groupPosition < 0) {
            return;
        }
        if (mHeaderAdapter.getGroupClickStatus(groupPosition) == 1) {
            collapseGroup(groupPosition);
        } else {
            expandGroup(groupPosition);
        }
        // Scrolls the tapped group's row to the top, keeping it under the header after the fold or
        // unfold changes the rows.
        setSelectedGroup(groupPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll step recomputes the header's state; invalidate makes dispatchDraw repaint it
        // at its new offset and alpha.
        configureHeaderView();
        invalidate();
    }
}
