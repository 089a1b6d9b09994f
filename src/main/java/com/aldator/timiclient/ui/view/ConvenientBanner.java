/*
 * Shows a swipeable banner of items, with a row of dot indicators and optional timed advance. A
 * caller-supplied creator builds each page's view. With more than one item, the adapter reports
 * Integer.MAX_VALUE pages and maps each page back to an item by modulo. The page-change listener
 * then moves a single selected-dot view to the matching slot. setIndicator must be called before
 * setData, and touches pause and resume auto-advance.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;
import com.lanbelio.collection.CollectionUtils;
import com.aldator.timiclient.utils.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
  private ViewPager mViewPager;
  private LinearLayout mIndicator;
  /**
   * The one dot view showing the selected state; it is created once and moved between slots
   * instead of swapping images.
   */
  private ImageView mSelectDotIv;
  @DrawableRes
  private int mUnselectedId;
  @DrawableRes
  private int mSelectedId;
  /**
   * mAutoRun says whether advancing should go on; mAutoRunCompleteStop is true only while no
   * delayed step is pending, so at most one chain of posted steps runs at a time.
   */
  private boolean mAutoRun = false;
  private boolean mAutoRunCompleteStop = true;

  public ConvenientBanner(Context context) {
    this(context, null);
  }

  public ConvenientBanner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.view_convenient_banner,
      this,
      true);
    mViewPager = findView(R.id.view_cb_vp);
    mIndicator = findView(R.id.view_cb_indicator);
    // The adapter is created once here; setData, setItemViewCreator and setItemEventListener cast
    // it back and update it in place.
    mViewPager.setAdapter(new BannerPagerAdapter());
    mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        int valCurrentItem = mViewPager.getCurrentItem();
        setSelectedDotPos(valCurrentItem);
      }
    });

    ViewPagerHelper.setup(mViewPager);
  }

  /**
   * Posts a step every 5000 ms that advances one page and reposts itself while mAutoRun stays
   * true; when it finds mAutoRun false it marks the chain finished instead.
   */
  private void autoRun() {
    mViewPager.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mAutoRun) {
          // The count check skips advancing when there are no items, so the modulo never divides
          // by zero.
          if (mViewPager.getAdapter().getCount() > 0)
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViewPager.getAdapter().getCount());
          autoRun();
        } else {
          mAutoRunCompleteStop = true;
        }
      }
    }, 5000);
  }

  /**
   * 开启自动轮播
   */
  public void startAutoRun() {
    mAutoRun = true;
    // After a stop and a quick restart, the pending step is still alive and just continues, so no
    // second chain is posted. Example: a stop at 1 s and a start at 2 s leave the step posted at 0
    // s to fire at 5 s and repost itself.
    if (mAutoRunCompleteStop) {
      mAutoRunCompleteStop = false;
      autoRun();
    }
  }

  /**
   * 停止自动轮播
   */
  public void stopAutoRun() {
    mAutoRun = false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Asking the parent not to intercept on every event keeps scrolling containers from taking
    // swipes away from the pager.
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }
    // A finger down pauses auto-advance and lifting or cancelling resumes it, so pages do not
    // change under the user's touch.
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        stopAutoRun();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        startAutoRun();
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  private void setDotCount(int count) {
    if (mSelectDotIv == null) {
      mSelectDotIv = instanceDotView(true);
    }

    mIndicator.removeAllViews();
    // An empty list still gets one dot, which keeps the modulo in setSelectedDotPos from dividing
    // by zero.
    count = count < 1 ? 1 : count;

    mIndicator.addView(mSelectDotIv);
    for (int i = 0; i < count - 1; i++) {
      mIndicator.addView(instanceDotView(false));
    }
  }

  private ImageView instanceDotView(boolean isSelected) {
    ImageView imageView = new ImageView(getContext());
    LinearLayout.LayoutParams lp =
      new LinearLayout.LayoutParams(DensityUtils.dp2px(6.0),
        DensityUtils.dp2px(6.0));
    lp.leftMargin = DensityUtils.dp2px(5.0);
    lp.rightMargin = DensityUtils.dp2px(5.0);
    imageView.setLayoutParams(lp);
    if (isSelected) {
      imageView.setImageResource(mSelectedId);
    } else {
      imageView.setImageResource(mUnselectedId);
    }
    return imageView;
  }

  /**
   * Reinserts the selected dot at the page's slot while the unselected dots shift around it.
   * Example: with 3 dots, page 401 puts it at index 401 % 3 = 2.
   */
  private void setSelectedDotPos(int position) {
    position = position % mIndicator.getChildCount();
    mIndicator.removeView(mSelectDotIv);
    mIndicator.addView(mSelectDotIv, position);
  }

  private <T extends View> T findView(@IdRes int id) {
    return (T) findViewById(id);
  }

  public void setData(List<T> datas) {
    // A zero resource id for either drawable makes this throw, so setIndicator must come first.
    if (mSelectedId == 0 || mUnselectedId == 0) {
      throw new RuntimeException("给个指示器图标呗");
    }
    // Dots are rebuilt before the adapter data because the adapter's setData moves the pager,
    // which fires onPageSelected and needs the new dot count.
    setDotCount(datas == null ? 0 : datas.size());
    ((BannerPagerAdapter<T>) mViewPager.getAdapter()).setData(datas);
  }

  public void setItemViewCreator(ItemViewCreator<T> creator) {
    ((BannerPagerAdapter<T>) mViewPager.getAdapter()).setItemViewCreator(creator);
  }

  public void setIndicator(@DrawableRes int selectId, @DrawableRes int unselectId) {
    this.mSelectedId = selectId;
    this.mUnselectedId = unselectId;
  }

  public ViewPager getViewPager() {
    return mViewPager;
  }

  public void setItemEventListener(ItemEventListener eventListener) {
    ((BannerPagerAdapter<T>) mViewPager.getAdapter()).setItemEventListener(eventListener);
  }

  class BannerPagerAdapter<T> extends PagerAdapter {
    private final List<T> mDatas = new ArrayList<>();
    private ItemViewCreator mItemViewCreator;
    private ItemEventListener mItemEventListener;

    private void setData(List<T> datas) {
      mDatas.clear();
      if (datas != null) {
        mDatas.addAll(datas);
      }
      notifyDataSetChanged();

      if (getCount() > 0) {
        // With more than one item this is page 401, showing item 401 % size, e.g. item 2 of 3, and
        // leaving pages below it to swipe back to; with one item it is page 0.
        getViewPager().setCurrentItem(401 % getCount());
      }
    }

    void setItemViewCreator(ItemViewCreator itemViewCreator) {
      this.mItemViewCreator = itemViewCreator;
    }

    void setItemEventListener(ItemEventListener itemEventListener) {
      this.mItemEventListener = itemEventListener;
    }

    @Override
    public int getCount() {
      // Zero or one item reports the real size, so paging does not wrap.
      return mDatas.size() > 1 ? Integer.MAX_VALUE : mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View view = null;
      final T item = getItem(position);
      // Without a creator, no view is added and null is returned.
      if (mItemViewCreator != null) {
        view = mItemViewCreator.onCreateView(item);
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mItemEventListener != null)
              mItemEventListener.onClick(item);
          }
        });
        container.addView(view);
      }
      return view;
    }

    T getItem(int position) {
      return CollectionUtils.isEmpty(mDatas) ? null : mDatas.get(position % mDatas.size());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager drop and rebuild every page after notifyDataSetChanged.
      return POSITION_NONE;
    }
  }

  public interface ItemViewCreator<T> {
    View onCreateView(T data);
  }

  public interface ItemEventListener<T> {

    void onClick(T data);
  }

}
