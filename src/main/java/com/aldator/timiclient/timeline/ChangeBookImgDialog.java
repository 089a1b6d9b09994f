/*
 * Popup that pages through background images supplied by a BackgroundAdapter built on the timeline
 * fragment. It also offers a button that starts a permission-guarded image pick and a cancel
 * button. Touches anywhere on the surrounding container are forwarded to the pager, so swipes
 * outside the pager's own bounds still turn pages. During a scroll the container is redrawn on
 * every scroll callback.
 */
package com.aldator.timiclient.timeline;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.aldator.timiclient.R;
import com.aldator.timiclient.adapter.BackgroundAdapter;
import com.aldator.timiclient.ui.view.BasePopupDialog;

import permissions.dispatcher.NeedsPermission;

public class ChangeBookImgDialog extends BasePopupDialog implements View.OnClickListener{

    private TimelineFragment mTimelineFragment;
    private ViewPager mViewPager;
    private View mPagerContainer;


    public ChangeBookImgDialog(Context context,TimelineFragment fragment) {
        super(context);
        mTimelineFragment = fragment;
    }


    @Override
    protected View getPopupView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.pw_change_bg, container, false);
        mPagerContainer = view.findViewById(R.id.container);
        mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // mViewPager is assigned a few lines later, but a touch can only arrive after the
                // view is returned, so it is set by then.
                return mViewPager.dispatchTouchEvent(motionEvent);
            }
        });
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The surrounding container, captured once when the listener is created.
            View container = mPagerContainer;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (container != null) {
                    container.invalidate();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
            }
        });
        // Keeps up to six pages on each side attached instead of recreating them as the user
        // pages.
        mViewPager.setOffscreenPageLimit(6);
        // Leaves a 20-pixel gap between neighbouring pages.
        mViewPager.setPageMargin(20);
        mViewPager.setAdapter(new BackgroundAdapter(mTimelineFragment));

        view.findViewById(R.id.bn_collectionBg).setOnClickListener(this);
        view.findViewById(R.id.bn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onClickOutside() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_cancel:
                dismiss();
                break;
            case R.id.bn_collectionBg:
                TimelinePhotoPermissions.requestImage(mTimelineFragment);
                dismiss();
                break;
        }

    }

    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"})
    public void getImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        mTimelineFragment.startActivityForResult(intent,1001);
    }
}
