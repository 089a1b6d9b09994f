/*
 * Wires a RecyclerView's drag gestures to EditCateAdapter through ItemTouchHelper. Each drag step
 * swaps entries in the adapter through moveItem. Every change into or out of the drag state is
 * passed to the adapter, which updates the row highlight. Drags start either on long press or when
 * the adapter calls startDrag on its ItemTouchHelper.
 */
package com.aldator.timiclient.editCategory;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class CateListCallBack extends ItemTouchHelper.Callback {

    /**
     * Kept so that onSelectedChanged can reach the adapter, because that callback gets no
     * RecyclerView argument.
     */
    private RecyclerView mRecyclerView;

    public CateListCallBack(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A grid can drag in all four directions and never swipe. Any other layout, such as the
        // vertical LinearLayoutManager set by EditCateActivity, drags only up and down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            int dragFlags = ItemTouchHelper.LEFT |
                    ItemTouchHelper.UP |
                    ItemTouchHelper.RIGHT |
                    ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, 0);
        }
        int dragFlags = ItemTouchHelper.UP |
                ItemTouchHelper.DOWN;
        // Swipe directions are declared, but isItemViewSwipeEnabled returns false, so
        // ItemTouchHelper never starts a swipe by itself.
        int swipeFlags = ItemTouchHelper.START |
                ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        int fromPosition = from.getAdapterPosition();
        int toPosition = to.getAdapterPosition();
        EditCateAdapter adapter = (EditCateAdapter) recyclerView.getAdapter();
        // The adapter swaps the two entries and returns true, which tells ItemTouchHelper the move
        // was applied.
        return adapter.moveItem(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // When a drag ends, ItemTouchHelper reports the idle state with a null holder, so the
        // adapter only clears the previous highlight.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG ||
                actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            EditCateAdapter adapter = (EditCateAdapter) mRecyclerView.getAdapter();
            adapter.onDraggedChanged(viewHolder);
        }
    }
}
