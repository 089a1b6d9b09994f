/*
 * Serves a caller-supplied list of fragments to a ViewPager through FragmentPagerAdapter, one page
 * per element. The list is kept by reference, not copied.
 */
package com.lanbelio.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives no pages. getItem still needs a non-null list and a position within
        // it.
        return mFragments == null ? 0 : mFragments.size();
    }
}
