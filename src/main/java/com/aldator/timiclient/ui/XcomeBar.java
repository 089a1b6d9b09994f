/*
 * Horizontal progress bar view with a label above it, a cursor marker and a label below. set turns
 * from, current and to into a 0 to 1 ratio. Once the views have a width, it places the top label
 * and the cursor at that fraction and fills the clipped background to the same fraction.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;

public class XcomeBar extends FrameLayout {


	@BindView(R.id.tv_top)
	TextView	mTopTv;

	@BindView(R.id.view_top_cursor)
	View	mTopCursorView;

	@BindView(R.id.view_outer)
	View	mOuterView;

	@BindView(R.id.tv_bottom)
	TextView	mBottomTv;

	public XcomeBar(Context context) {
		this(context, null);
	}

	public XcomeBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.view_bar, this);
		ButterKnife.bind(this);
	}

	public void setTopTip(String tip) {
		mTopTv.setText(tip);
	}

	/**
	 * ratio is current's offset from from over the span. For example, from 0, to 200 and current 50 give 0.25.
	 */
	public void set(int from, final int current, int to) {
		final double ratio = (double)(current - from) / (to - from);


		// Posting defers the margin math until after layout, when getWidth returns real sizes. The
		// label is centred over the ratio point and bounded between 0 and width minus label width;
		// for example, width 400, ratio 0.25 and label 60 give a margin of 70.
		mTopTv.post(new Runnable() {
			@Override
			public void run() {
				MarginLayoutParams params = (MarginLayoutParams)mTopTv.getLayoutParams();
				params.leftMargin = MathUtils.between(0.0, getWidth() * ratio - mTopTv.getWidth() / 2, (double) getWidth() - mTopTv.getWidth()).intValue();
				mTopTv.requestLayout();
			}
		});

		mTopCursorView.post(new Runnable() {
			@Override
			public void run() {
				MarginLayoutParams params = (MarginLayoutParams)mTopCursorView.getLayoutParams();
				params.leftMargin = MathUtils.between(
						DensityUtils.dp2px(10.0),
						(int)(getWidth() * ratio),
						getWidth() - DensityUtils.dp2px(10.0)).intValue();
				mTopCursorView.requestLayout();
			}
		});

		try {
			ClipDrawable drawable = ((ClipDrawable)mOuterView.getBackground());
			// ClipDrawable levels run from 0 to 10000, so a ratio of 0.25 becomes 2500. A
			// background that is not a ClipDrawable throws, and the error is only logged.
			drawable.setLevel((int)(ratio * 10000));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBottomTip(String tip) {
		mBottomTv.setText(tip);
	}
}
