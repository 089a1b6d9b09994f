/*
 * Shows one image from a path passed in the launching intent, with a back control that closes the
 * screen. invoke is the entry point: it stores the path under IMAGE_PATH and starts the activity.
 * onCreate reads that extra and hands it to ImageUtils.displayImage.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.ImageUtils;

public class SinglePhotoActivity extends BaseActivity implements
		OnClickListener {

	private ImageView mItemPic;
	private static final String IMAGE_PATH = "IMAGE_PATH";

	public static void invoke(Context context, String path) {
		Intent intent = new Intent(context, SinglePhotoActivity.class);
		intent.putExtra(IMAGE_PATH, path);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reading the extra before super.onCreate works because the intent is already attached; a
		// launch without invoke yields a null path.
		String path = getIntent().getStringExtra(IMAGE_PATH);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_single_photo);
		mItemPic = (ImageView) $(R.id.item_pic);
		findViewById(R.id.back).setOnClickListener(this);

		ImageUtils.displayImage(mItemPic, path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
}
