/*
 * Shows the accounting categories as swipeable grid pages, with a row of dots below that marks the
 * current page. init inflates the layout, attaches a CatePagerAdapter to the pager and moves the
 * highlighted dot whenever a page is selected. setData passes the list to the adapter and rebuilds
 * the dots from the resulting page count. One selected-dot view is kept and moved among plain
 * dots, so the row holds exactly one highlighted dot. The view must sit inside AccountingActivity,
 * since its context is cast to that class.
 */
package com.aldator.timiclient.accounting;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldator.timiclient.R;
import com.aldator.timiclient.model.CategoryLevel1Bean;
import com.aldator.timiclient.utils.AppUtils;

import java.util.List;

public class CatePageView extends FrameLayout {

    private ViewPager mCateVp;
    private LinearLayout mDotLl;
    private ImageView mSelectDotIv;

    private LayoutInflater mLayoutInflater;

    public CatePageView(Context context) {
        this(context, null);
    }

    public CatePageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.view_cate_page,this,true);
        mCateVp = (ViewPager) $(R.id.vp_cate_list);
        mDotLl = (LinearLayout) $(R.id.vp_dot_list);

        // The adapter gets the hosting activity so that category taps can reach it, and this cast
        // fails if the view is hosted anywhere else.
        CatePagerAdapter adapter = new CatePagerAdapter((AccountingActivity)getContext(),mCateVp);
        mCateVp.setAdapter(adapter);
        mCateVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                setSelectedDotPos(position);
            }
        });
    }

    public void setData(List<CategoryLevel1Bean> data) {
        CatePagerAdapter adapter = (CatePagerAdapter) mCateVp.getAdapter();
        adapter.setData(data);
        // The page count is read after adapter.setData, so it reflects the new list: 20 categories
        // at 18 per page give 2 dots.
        setDotCount(mCateVp.getAdapter().getCount());
    }

    private void setDotCount(int count){
        if(mSelectDotIv==null){
            mSelectDotIv = instanceDotView(true);
        }
        mDotLl.removeAllViews();
        // An empty list still shows one dot, which also keeps the modulo in setSelectedDotPos from
        // dividing by zero.
        if(count<1){
            count =1;
        }

        mDotLl.addView(mSelectDotIv);
        for(int i=0;i<count-1;i++){
            ImageView iv = instanceDotView(false);
            mDotLl.addView(iv);
        }
        setSelectedDotPos(0);
    }

    private ImageView instanceDotView(boolean isSelect){
        ImageView dot = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                AppUtils.dpToPx(5),AppUtils.dpToPx(5)
        );
        params.leftMargin = AppUtils.dpToPx(5);
        params.rightMargin = AppUtils.dpToPx(5);
        dot.setLayoutParams(params);
        if(isSelect){
            dot.setImageResource(R.drawable.cate_dot_sel);
        }else{
            dot.setImageResource(R.drawable.cate_dot_nor);
        }
        return dot;
    }

    private void setSelectedDotPos(int position){
        // The selected dot is removed and then reinserted at the target index, so the child count
        // stays equal to the dot count. With dots [S, n, n] and position 2, removal leaves [n, n]
        // and inserting at 2 gives [n, n, S].
        int showPos = position%mDotLl.getChildCount();
        mDotLl.removeView(mSelectDotIv);
        mDotLl.addView(mSelectDotIv,showPos);
    }

    public void resetSelectedDotOnResume(){
        // Re-syncs the highlighted dot with the page the pager currently shows.
        setSelectedDotPos(mCateVp.getCurrentItem());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }
}
