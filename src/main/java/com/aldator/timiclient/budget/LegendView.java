/*
 * Shows one legend entry: a colored circle in an image view next to a text label, both taken from
 * the inflated layout and bound by ButterKnife. setColor draws the circle into a bitmap sized to
 * the image view. If that view has not been laid out yet, setColor posts itself again every 100 ms
 * until it has a size.
 */
package com.aldator.timiclient.budget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;

public class LegendView extends FrameLayout {
    @BindView(R.id.iv)
    ImageView mIv;
    @BindView(R.id.tv)
    TextView mTv;

    public LegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be attached to this view before bind, or ButterKnife cannot find iv and
        // tv.
        LayoutInflater.from(context).inflate(R.layout.view_legend, this, true);
        ButterKnife.bind(this);
    }

    public void setColor(final int color) {
        final int width = mIv.getWidth();
        final int height = mIv.getHeight();
        // Bitmap.createBitmap rejects a zero width or height, so drawing waits for layout.
        if (width != 0 && height != 0) {
            Bitmap output = Bitmap.createBitmap(width,
                    height, Bitmap.Config.ARGB_8888);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            Canvas canvas = new Canvas(output);
            // The radius is half the width, using integer math: a 40x40 view gives center (20,20)
            // and radius 20.
            canvas.drawCircle(mIv.getWidth() / 2, mIv.getHeight() / 2,
                    mIv.getWidth() / 2, p);
            mIv.setImageBitmap(output);
        } else {
            // View not measured yet; retry shortly
            mIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setColor(color);
                }
            }, 100);
        }
    }

    public void setText(String text) {
        mTv.setText(text);
    }

}
