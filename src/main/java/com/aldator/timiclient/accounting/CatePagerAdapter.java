/*
 * Splits the category list into pages of PAGE_COLUMN × PAGE_ROW items for a ViewPager, and shows
 * each page as a RecyclerView grid with its own CateRecyclerViewAdapter. The row count is picked
 * from the screen height when the adapter is built. setData replaces the list, and getItemPosition
 * makes the pager rebuild every page so that the new slices appear.
 */
package com.aldator.timiclient.accounting;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class CatePagerAdapter extends PagerAdapter{

    private AccountingActivity mContext;
    private ViewPager mViewPager;
    private List<CategoryLevel1Bean> mCateList;
    private LayoutInflater mLayoutInflater;

    /**
     * This field is static, so the row count set by the most recently constructed adapter applies
     * to every instance.
     */
    private static int PAGE_ROW = 3;
    private static final int PAGE_COLUMN = 6;

    public CatePagerAdapter(AccountingActivity context , ViewPager vp){
        mContext = context;
        mViewPager = vp;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Counts how many rows of twice 72dp fit on the screen; at 5 or more one fewer is used,
        // otherwise 3 stays. For example, a 2340px screen at density 3 gives 2340 / 432 = 5, so
        // PAGE_ROW becomes 4.
        int rows = AppUtils.getScreenHeight()/(DensityUtils.dp2px(72.0)*2);

        if(rows>=5){
            PAGE_ROW = rows - 1;
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    public void setData(List<CategoryLevel1Bean> data) {
        mCateList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up so that a partial page still counts: 20 items at 18 per page give 2 pages, and
        // a missing list gives 0 pages.
        return mCateList == null ? 0 : (int) Math.ceil(mCateList.size() / (PAGE_COLUMN *PAGE_ROW*1.0));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate all pages instead of
        // keeping grids built from the old list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = (RecyclerView) mLayoutInflater.inflate(R.layout.cate_page, container, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, PAGE_COLUMN));
        CateRecyclerViewAdapter adapter = new CateRecyclerViewAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setData(getDataOfOnePage(position));
        container.addView(recyclerView);
        return recyclerView;
    }

    /**
     * 获取一页要显示的分类
     */
    public List<CategoryLevel1Bean> getDataOfOnePage(int pageNum) {
        // Both bounds are clamped to the list size, so the last page can be partial: page 1 of 20
        // items at 18 per page runs from 18 to min(36, 20) = 20 and holds 2 items. The pager asks
        // only for positions below getCount, so mCateList is non-null here.
        int fromPos =  PAGE_COLUMN * PAGE_ROW * pageNum;
        int endPos = PAGE_COLUMN * PAGE_ROW * (pageNum + 1);
        if (fromPos < 0) {
            fromPos = 0;
        }else if (fromPos > mCateList.size()) {
            fromPos = mCateList.size();
        }
        if (endPos < 0) {
            endPos = 0;
        } else if (endPos > mCateList.size()) {
            endPos = mCateList.size();
        }
        return mCateList.subList(fromPos,endPos);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
