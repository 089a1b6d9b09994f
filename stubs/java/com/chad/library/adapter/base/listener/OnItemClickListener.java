/*
 * Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library, not served here): a small RecyclerView adapter base.
 * com.chad.library.adapter.base.listener.OnItemClickListener: added to a RecyclerView as an item
 * touch listener; a tap on a row goes to onItemChildClick when it hits one of the row's children
 * registered with BaseViewHolder.addOnClickListener, else to onSimpleItemClick.
 */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            // This stub reacts only to single taps; long presses on rows or their children reach
            // no callback. The library's click listener family also reports long presses, through
            // onItemLongClick and onItemChildLongClick.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return dispatchTap(event);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean dispatchTap(MotionEvent event) {
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row == null || !(recyclerView.getAdapter() instanceof BaseQuickAdapter)) {
            return false;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(row);
        BaseQuickAdapter adapter = (BaseQuickAdapter) recyclerView.getAdapter();
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION
                || holder.getItemViewType() == BaseQuickAdapter.HEADER_VIEW) {
            return false;
        }
        int position = holder.getAdapterPosition() - adapter.getHeaderLayoutCount();
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            for (int childId : baseHolder.getChildClickViewIds()) {
                View child = baseHolder.getView(childId);
                if (child != null && child.isShown() && contains(child, event)) {
                    onItemChildClick(adapter, child, position);
                    return true;
                }
            }
        }
        onSimpleItemClick(adapter, row, position);
        return true;
    }

    private boolean contains(View child, MotionEvent event) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(child, rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }
}
