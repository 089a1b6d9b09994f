/*
 * Feeds a RecyclerView with book entries shown as BookView items and keeps their on-screen order
 * saved in UserSession. setBookList builds the shown list from the saved order. Each change made
 * through move, remove or reAdd updates the list, notifies the RecyclerView and writes the new
 * order back through recordOrder, so the saved order follows what is shown. The last entry is
 * treated as a fixed tail: move, remove and reAdd all refuse to touch it or pass it, and
 * setBookList, when a saved order exists, appends the finished entry there. setBookBound must be
 * called before views are created, because every item is sized from it.
 */
package com.aldator.timiclient.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.view.BookView;
import com.aldator.timiclient.ui.view.BookView.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<Data> mData;
    /**
     * Width and height used for every new BookView; both stay 0 until setBookBound is called.
     */
    protected int mBookWidth;
    protected int mBookHeight;
    protected OnItemClickListener mItemListener;

    public BookAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Orders books by the comma-separated createdTime list kept under UserSession's push id.
     * Unlisted books come first, then listed books in saved order, then the finished item. The
     * book whose ownerId equals getNewCreateBookLocalId goes to position 0. A null list gives an empty
     * list, and an empty saved order keeps the given order.
     */
    public void setBookList(List<Data> list) {
        String orderId = UserSession.getInstance().getBookListOrder();
        List<Data> mTempList = new ArrayList<Data>();
        if (list != null) {
            // Insertion-ordered, so books missing from the saved order keep their incoming
            // relative order when they are added back at the front.
            Map<Long, Data> map = new LinkedHashMap<Long, Data>();
            if (!TextUtils.isEmpty(orderId)) {
                String[] orderIds = orderId.split(",");
                Data finishedData = null;
                Data selectedData = null;
                for (Data data : list) {
                    // If several entries are finished, the last one seen is the one placed at the
                    // end. The newly created book is pulled out and the marker is reset to 0, so
                    // it is put first only once.
                    if (data.finished) {
                        finishedData = data;
                    } else if (UserSession.getInstance().getNewCreateBookLocalId() == data.ownerId) {
                        UserSession.getInstance().setNewCreateBookLocalId(0L);
                        selectedData = data;
                    } else {
                        map.put(data.createdTime, data);
                    }
                }
                // Example: saved order "30,10" with unfinished books created at 10, 20 and 30 plus
                // a finished entry F. This loop yields [30,10], the leftover 20 is then prepended
                // for [20,30,10], and F is appended for [20,30,10,F].
                for (int i=0; i<orderIds.length; i++) {
                    // Empty pieces, such as one from a trailing comma, are skipped, and a
                    // non-numeric piece makes parseLong throw NumberFormatException. Removing from
                    // the map means an id listed twice is used once, and ids with no matching book
                    // are ignored.
                    if (!TextUtils.isEmpty(orderIds[i])) {
                        Data data = map.remove(Long.parseLong(orderIds[i]));
                        if (data != null) {
                            mTempList.add(data);
                        }
                    }
                }
                mTempList.addAll(0, map.values());
                if (finishedData != null) {
                    mTempList.add(finishedData);
                }

                if (selectedData != null) {
                    mTempList.add(0, selectedData);
                }
            } else {
                // With no saved order the list is used as given, and the new-book marker is
                // neither checked nor reset; recordOrder below then stores this order for the next
                // call.
                mTempList.addAll(list);
            }
        }
        // A new list is assigned, so later moves and removals never change the caller's list.
        mData = mTempList;
        notifyDataSetChanged();
        recordOrder();
    }

    public void setItemListener(OnItemClickListener itemListener) {
        mItemListener = itemListener;
    }

    public void setCurrentBook(long ledgerId) {
        if (mData != null) {
            for (Data data:mData) {
                data.currentSelected = data.ownerId == ledgerId;
            }
            notifyDataSetChanged();
        }
    }

    public void setBookBound(int width, int height) {
        mBookWidth = width;
        mBookHeight = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BookView bookView = new BookView(mContext);
        // Every item gets the fixed size from setBookBound; if that was not called first, items
        // are laid out at 0 by 0.
        RecyclerView.LayoutParams lps = new RecyclerView.LayoutParams(mBookWidth, mBookHeight);
        bookView.setLayoutParams(lps);
        return new ViewHolder(bookView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Recycled views may still carry a rotation, scale or translation from earlier use, so
        // each bind restores the plain transform after setting the data.
        BookView bookView = (BookView) holder.itemView;
        bookView.set(mData.get(position));
        bookView.setRotation(0);
        bookView.setScaleX(1f);
        bookView.setScaleY(1f);
        bookView.setTranslationX(0);
        bookView.setTranslationY(0);
    }

    // 移动，源位置和目标位置必须都不是多账本项
    public Data move(int formPosition,int toPosition) {
        Data data = null;
        // The upper bound of size - 1 excludes the last index for both positions, so the tail
        // entry can never be moved or displaced. When rejected, null is returned and nothing is
        // recorded.
        if (mData != null
                && formPosition >= 0 && formPosition < mData.size() - 1
                && toPosition >= 0 && toPosition < mData.size() - 1) {
            data = mData.remove(formPosition);
            mData.add(toPosition,data);
            notifyItemMoved(formPosition, toPosition);
            recordOrder();
        }
        return data;
    }

    // 移除，删除位置不能是多账本项
    public Data remove(int position) {
        Data data = null;
        // The index bound and the finished check both keep the finished entry in the list; returns
        // the removed data, or null when rejected.
        if (mData != null
                && position >= 0 && position < mData.size() - 1
                && !mData.get(position).finished) {
            data = mData.remove(position);
            notifyItemRemoved(position);
            recordOrder();
        }
        return data;
    }

    /**
     * Inserts an entry, such as one returned by remove, at a position from 0 to size - 1, so it
     * always lands before the tail entry. On an empty list nothing is inserted.
     */
    public void reAdd(int position, Data data) {
        if (mData != null
                && position >= 0 && position <= mData.size() - 1) {
            mData.add(position, data);
            notifyItemInserted(position);
            recordOrder();
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Writes the createdTime of each unfinished entry, comma-joined in display order, and deletes
     * the trailing comma; for example [20,30,10,F] gives "20,30,10". A null or empty list writes
     * nothing, leaving the previous order stored.
     */
    private void recordOrder() {
        if (!CollectionUtils.isEmpty(mData)) {
            StringBuffer sb = new StringBuffer();
            for (Data data : mData) {
                if (!data.finished) {
                    sb.append(data.createdTime).append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            UserSession.getInstance().setBookListOrder(sb.toString());
        }
    }

    /**
     * Picks which book becomes current when the one with ledgerId is deleted: normally the next
     * entry, but the previous one for the second-to-last entry, just before the tail. With
     * [A,B,C,F], deleting C returns B and deleting A returns B; with [A,F], deleting A returns 0,
     * as there is no other book. If ledgerId is not found, position stays -1 and the first entry's
     * ownerId is returned, unless the list has fewer than two entries.
     */
    public long getNextCurrentLocalIdWhenDelete(long ledgerId) {
        long ledgerId2 = 0;
        if (mData != null) {
            int position = -1;
            for (int i=0; i<mData.size(); i++) {
                if (mData.get(i).ownerId == ledgerId) {
                    position = i;
                    break;
                }
            }
            if (position == (mData.size() - 2)) {
                if (position > 0) {
                    ledgerId2 = mData.get(position - 1).ownerId;
                }
            } else if (position + 1 < mData.size()) {
                ledgerId2 = mData.get(position + 1).ownerId;
            }
        }
        return ledgerId2;
    }

    /**
     * Passes a click to the listener with only the item view and no position, so the listener has
     * to work out the book from that view.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemListener != null) {
                mItemListener.click(v);
            }
        }
    }

    public interface OnItemClickListener {
        public void click(View view);
    }
}
