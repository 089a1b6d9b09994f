/*
 * Shows one chat image full screen, growing it out of the thumbnail's on-screen rectangle and
 * shrinking it back on close. setView reads a FullImageInfo extra and waits for the first pre-draw
 * to derive the offset and scale that both animations use. The picture comes from the local path
 * when Glide delivers it, otherwise from the image URL, otherwise from base64 content. Tapping the
 * image or pressing back runs the exit animation, then finishes without a window transition.
 */
package com.lanbelio.feedback;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanbelio.algorithm.base64.Base64Utils;
import com.lanbelio.library.R;

public class CustPhotoActivity extends AppCompatActivity {

    private ImageView fullImage;
    /**
     * Black background whose alpha the enter and exit animations fade between 0 and 255.
     */
    private Drawable mBackground;
    /**
     * Thumbnail size divided by the laid-out full image size. For example, a 200 px wide thumbnail
     * over a 1000 px wide view gives 0.2.
     */
    private float mScaleX;
    private float mScaleY;
    /**
     * Thumbnail screen position minus the full image's screen position, used as the starting and
     * ending translation.
     */
    private int mLeft;
    private int mTop;
    private LinearLayout fullLay;
    private RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_full_image);
        fullImage = (ImageView) findViewById(R.id.full_image);
        fullLay = (LinearLayout) findViewById(R.id.full_lay);
        setView();
    }

    private void setView() {
        final FullImageInfo fullImageInfo = (FullImageInfo) getIntent().getSerializableExtra("fullImage");
        if (fullImageInfo != null) {
            options = new RequestOptions()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            final int left = fullImageInfo.getLocationX();
            final int top = fullImageInfo.getLocationY();
            final int width = fullImageInfo.getWidth();
            final int height = fullImageInfo.getHeight();

            mBackground = new ColorDrawable(Color.BLACK);
            fullLay.setBackground(mBackground);

            // Compute the offset and scale from the thumbnail's screen position once the view is laid out
            fullImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first limits the measurement and the enter animation
                    // to the first frame; left in place, they would restart on every draw.
                    fullImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    fullImage.getLocationOnScreen(location);
                    mLeft = left - location[0];
                    mTop = top - location[1];
                    // Sizes are read here because the view has no width or height until layout,
                    // which is done by pre-draw time.
                    mScaleX = width * 1.0f / fullImage.getWidth();
                    mScaleY = height * 1.0f / fullImage.getHeight();
                    activityEnterAnim();
                    return true;
                }
            });


			if (fullImageInfo.getMediaLocalPath() != null && fullImageInfo.getMediaLocalPath().length() > 0) {
				// The local file is tried first. Once it is ready, it is loaded again with the
				// shared placeholder and caching options straight into the view.
				Glide.with(this).load(fullImageInfo.getMediaLocalPath()).into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if (resource == null) {
							fillUpImage(fullImage, fullImageInfo);
						} else {
							Glide.with(CustPhotoActivity.this).load(fullImageInfo.getMediaLocalPath()).apply
									(options).into(fullImage);
						}
					}
				});
			} else {
				fillUpImage(fullImage, fullImageInfo);
			}
		}
        fullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityExitAnim(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    /**
     * Uses the remote URL first, then base64 content decoded into a bitmap. When both are empty,
     * the view is left unchanged.
     */
    private void fillUpImage(ImageView fullImage, FullImageInfo info) {
        if (info.getImageUrl() != null && info.getImageUrl().length() > 0) {
            Glide.with(this).load(info.getImageUrl()).apply(options).into(fullImage);
        } else if (info.getContent() != null && info.getContent().length() > 0) {
            fullImage.setImageBitmap(Base64Utils.base64ToBitmap(info.getContent()));
        }
    }

    /**
     * The pivot sits at the top-left corner, so scale and translation together place the image
     * exactly over the thumbnail. Both then animate to identity over 500 ms while the background
     * fades in.
     */
    private void activityEnterAnim() {
        fullImage.setPivotX(0);
        fullImage.setPivotY(0);
        fullImage.setScaleX(mScaleX);
        fullImage.setScaleY(mScaleY);
        fullImage.setTranslationX(mLeft);
        fullImage.setTranslationY(mTop);
        fullImage.animate()
                .scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setDuration(500).setInterpolator(new DecelerateInterpolator())
                .start();

        ObjectAnimator anim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * withEndAction needs API 16. Runs the enter animation in reverse and calls runnable once the
     * view reaches the thumbnail rectangle.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void activityExitAnim(Runnable runnable) {
        fullImage.setPivotX(0);
        fullImage.setPivotY(0);
        fullImage.animate()
                .scaleX(mScaleX).scaleY(mScaleY)
                .translationX(mLeft).translationY(mTop)
                .withEndAction(runnable)
                .setDuration(500).setInterpolator(new DecelerateInterpolator())
                .start();

        ObjectAnimator anim = ObjectAnimator.ofInt(mBackground, "alpha", 255, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onBackPressed() {
        activityExitAnim(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
