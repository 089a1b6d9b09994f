/*
 * Budget-style track: a fixed outer bar, an inner bar whose visible length is animated with a
 * ClipDrawable level, and a cursor whose position splits the track into a left and a right zone
 * with optional captions. setData tints and animates the inner bar at once, then posts the cursor
 * and caption placement so it runs after layout, when view widths are known.
 */
package com.aldator.timiclient.analysis.overview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;
import com.aldator.timiclient.utils.AppUtils;

public class EarthWormView2 extends LinearLayout {

    private TextView mSecurityTv, mOverrunsTv; // 安全区,超支区提示文字

    private View mOuterLineView; // 背景的那一层，颜色和长度都是不变的

    private View mInnerLineView; // 上层的内容块，宽度不变,长度随百分比变,在背景上面

    private View mCursorView, mCursorTextView; // 游标 和游标内的文字

    private Data mData;

    private ValueAnimator mValueAnimator;

    private int dp12;

    public EarthWormView2(Context context) {
        this(context, null);
    }

    public EarthWormView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarthWormView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are obtained and recycled without reading any value.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EarthWormView, defStyleAttr, 0);

        array.recycle();
        init(context);
    }

    private void init(Context context) {
        // Text size used only by getTextWidth to decide whether each caption fits.
        dp12 = AppUtils.dpToPx(10);
        LayoutInflater.from(context).inflate(R.layout.view_earth_worm_2, this, true);

        mInnerLineView = findViewById(R.id.view_em2_inner_line);
        mOuterLineView = findViewById(R.id.view_em2_outer_line);
        mSecurityTv = (TextView) findViewById(R.id.tv_em2_security);
        mOverrunsTv = (TextView) findViewById(R.id.tv_em2_overruns);
        mCursorView = findViewById(R.id.em2_cursor);
        mCursorTextView = findViewById(R.id.em2_text_cursor);

        // Each frame maps the animated value 0..1 to ClipDrawable levels 0..10000, so the inner
        // bar shows that fraction of its length.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.setDuration(2000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();

                Drawable background = mInnerLineView.getBackground();
                if (background instanceof ClipDrawable) {
                    ClipDrawable drawable = (ClipDrawable) background;
                    drawable.setLevel((int) (10000 * value));
                }
            }
        });
    }

    public void setData(@ColorInt int color, double progress, double cursorPosition, double secondData) {
        EarthWormView2.Data data = new EarthWormView2.Data();
        data.color = color;
        data.progress = progress;
        data.cursorPosition = cursorPosition;
        data.secondaryValue = secondData;
        setData(data);
    }

    public void setData(Data data) {
        if (data == null) {
            return;
        }
        mData = data;

        // Nothing beyond storing the data happens unless the inner bar's background is a
        // ClipDrawable.
        Drawable background = mInnerLineView.getBackground();
        if (background instanceof ClipDrawable) {
            ClipDrawable drawable = (ClipDrawable) background;
            // SRC_IN keeps the drawable's shape and replaces its colour with data.color.
            drawable.setColorFilter(data.color, PorterDuff.Mode.SRC_IN);
            // Progress above 1 is capped, so the bar never animates past full length.
            mValueAnimator.setFloatValues(0, (float) Math.min(mData.progress, 1));
            mValueAnimator.start();

            post(new Runnable() {
                @Override
                public void run() {
                    // 游标和文字随百分比变
                    double myMarginLeft = mOuterLineView.getLeft() + mData.cursorPosition * (mOuterLineView.getWidth() - mCursorView.getWidth());
                    // Midpoint of the span to the right of the cursor: continuing the example, 160
                    // + 0.5 * 280 / 2 = 230.
                    double overrunsMarginLeft = myMarginLeft + (1 - mData.cursorPosition) * (mOuterLineView.getWidth() - mCursorView.getWidth()) / 2;

                    mCursorView.setX((float) (myMarginLeft));
                    mCursorTextView.setX((float) (myMarginLeft));

                    // The left caption is shown only if the span left of the cursor is wider than
                    // its text; it is centred on half the cursor's x.
                    if (mData.cursorPosition * (mOuterLineView.getWidth() - mCursorView.getWidth()) > getTextWidth("安全区")) {
                        mSecurityTv.setText("安全区");
                        mSecurityTv.setX((float) (myMarginLeft / 2 - getTextWidth("安全区") / 2));
                    } else {
                        mSecurityTv.setText("");
                    }

                    // The right caption likewise needs the span right of the cursor to be wider
                    // than its text, and is centred on the midpoint computed above.
                    if ((1 - mData.cursorPosition) * (mOuterLineView.getWidth() - mCursorView.getWidth()) > getTextWidth("超支")) {
                        mOverrunsTv.setText("超支");
                        mOverrunsTv.setX((float) (overrunsMarginLeft - getTextWidth("超支") / 2));
                    } else {
                        mOverrunsTv.setText("");
                    }
                }
            });
        }
    }

    /**
     * A new Paint is made on each call, so the result depends only on the text and dp12.
     */
    private float getTextWidth(String text) {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(dp12);
        return mPaint.measureText(text);
    }

    public static class Data {
        public int color;
        public double progress;
        public double cursorPosition; // 游标的位置百分比(相对于背景总长度)
        public double secondaryValue; // nouse
    }
}
