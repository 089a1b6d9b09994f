/*
 * Converts between dp and pixels using the display density of the library context, rounding by
 * adding 0.5 before truncating.
 */
package com.lanbelio.android;

import com.lanbelio.AndroidBaseLibrary;

public class DensityUtils
{
	public static final String TAG = "DensityTransformer";

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dp2px(double dp)
	{
		final float scale = AndroidBaseLibrary.getContext().getResources().getDisplayMetrics().density;

		// For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dp(double pxValue)
	{
		final float scale = AndroidBaseLibrary.getContext().getResources().getDisplayMetrics().density;

		return (int) (pxValue / scale + 0.5f);
	}
}
