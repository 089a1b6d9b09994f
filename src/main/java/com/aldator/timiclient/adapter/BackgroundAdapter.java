/*
 * Shows a fixed number of pages, each an ImageView loaded with the background image for its
 * position, and hands the tapped image's name to the TimelineFragment given at construction. The
 * pager creates and removes pages through instantiateItem and destroyItem, and each page's view
 * serves as its own key.
 */
package com.aldator.timiclient.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldator.timiclient.timeline.TimelineFragment;
import com.aldator.timiclient.utils.ImageUtils;

/**
 * Pages of the built-in book backgrounds, background1.png to background11.png (the same set a new
 * book draws from). Tapping a page makes it the current book's background.
 */
public class BackgroundAdapter extends PagerAdapter {

    /**
     * Positions 0 to COUNT-1 map to the numbered images, so this count must match how many
     * background files exist.
     */
    private static final int COUNT = 11;

    private final TimelineFragment mTimelineFragment;

    public BackgroundAdapter(TimelineFragment fragment) {
        mTimelineFragment = fragment;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions are zero-based and file names one-based: position 0 gives background1.png and
        // position 10 gives background11.png.
        final String background = String.format("background%d.png", position + 1);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageUtils.displayImage(imageView, background);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured name is this page's own image, whichever page the pager shows
                // later.
                mTimelineFragment.changeBookBg(true, background);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added, so the container does not keep pages that
        // are out of range.
        container.removeView((View) object);
    }
}
