/*
 * Binds one page of categories to grid cells, each with an icon and a name, and routes taps to
 * AccountingActivity. Each bound cell carries its category as a view tag, so the click handler
 * acts on whatever category the recycled holder shows at that moment. The add-category entry opens
 * the add flow, and any other entry starts the activity's fly animation from the cell's icon.
 */
package com.aldator.timiclient.accounting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.ui.view.CircleImageView;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class CateRecyclerViewAdapter extends RecyclerView.Adapter<CateRecyclerViewAdapter.ViewHolder> {

    private AccountingActivity mContext;
    private List<CategoryLevel1Bean> mCategoryList;
    private LayoutInflater mInflater;

    public CateRecyclerViewAdapter(AccountingActivity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<CategoryLevel1Bean> data){
        mCategoryList = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_consume_type, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is always below getItemCount, which is 0 while the list is null, so
        // mCategoryList is set here.
        CategoryLevel1Bean bean = mCategoryList.get(position);
        int imgRes = AppUtils.getTypeBigDrawableId(bean.getTypeValue());
        // Both tags are rewritten on every bind because holders are reused across positions, and
        // onClick reads data_item back to know which category was tapped.
        holder.itemView.setTag(R.id.isConsumeType,false);
        holder.itemView.setTag(R.id.data_item,bean);

        holder.mTypeIv.setImageResource(imgRes);
        holder.mTypeTv.setText(bean.getShownName());
    }

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    /**
     * The class is non-static so that its click handler can reach the adapter's activity.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public CircleImageView mTypeIv;
        public TextView mTypeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mTypeIv = (CircleImageView) itemView.findViewById(R.id.iv_type_image);
            mTypeTv = (TextView) itemView.findViewById(R.id.tv_type_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CategoryLevel1Bean tag = (CategoryLevel1Bean) view.getTag(R.id.data_item);
            // type value 99999 marks the "add category" entry
            if (tag.getTypeValue() != 99999) {
                // The cell's own icon view goes to the activity along with the category.
                mContext.setItemTypeWithFlyingAnim(tag, mTypeIv);
            } else {
                mContext.clickAddCategoryButton();
            }
        }
    }
}
