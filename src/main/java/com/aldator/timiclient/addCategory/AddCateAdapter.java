/*
 * Grid adapter that draws each level-1 category as its large type icon and reports taps. setData
 * swaps in a whole list and redraws every cell. onBindViewHolder stores the bound bean as a view
 * tag under R.id.data_item. The holder's click handler reads that tag back and passes the bean to
 * the listener set through setOnItemClickListener.
 */
package com.aldator.timiclient.addCategory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class AddCateAdapter extends RecyclerView.Adapter<AddCateAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<CategoryLevel1Bean> mData;

    public AddCateAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<CategoryLevel1Bean> data) {
        // The list reference is kept as given, and notifyDataSetChanged redraws every cell; a null
        // list shows no cells because getItemCount returns 0.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_add_cate, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CategoryLevel1Bean cat = mData.get(position);
        // Tagging the view with its bean lets a recycled holder report the bean it currently
        // shows, not one from an earlier position.
        holder.itemView.setTag(R.id.data_item, cat);
        holder.mTypeIv.setImageResource(AppUtils.getTypeBigDrawableId(cat.getTypeValue()));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mTypeIv;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder registers itself as the click listener once, when it is created; later
            // binds only change the tag and the icon.
            mTypeIv = itemView.findViewById(R.id.iv_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (mOnItemClickListener != null) {
                CategoryLevel1Bean cat = (CategoryLevel1Bean) itemView.getTag(R.id.data_item);
                mOnItemClickListener.onClick(cat);
            }
        }
    }


    /**
     * 条目的点击事件
     *
     */
    public interface OnItemClickListener {
        void onClick(CategoryLevel1Bean cat);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * 设置条目的点击事件
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
