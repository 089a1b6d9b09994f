/*
 * Row view that inflates a layout holding an image and a title, binds both through ButterKnife,
 * and fills them from optional XML attributes.
 */
package com.aldator.timiclient.analysis.overview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;

public class GotoView extends FrameLayout {
    @BindView(R.id.iv)
    ImageView mLeftIv;
    @BindView(R.id.tv)
    TextView mTitleTv;

    private Context mContext;

    public GotoView(Context context) {
        this(context, null);
    }

    public GotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflated without attaching and then added by hand, so the bound root is the inflated
        // view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_goto, this, false);
        this.addView(view);
        // Fills mLeftIv and mTitleTv through the generated GotoView_ViewBinding.
        ButterKnife.bind(this, view);

        // Styleable index 1 is the left drawable and index 0 the title; each is applied only when
        // present, so the layout defaults stay otherwise.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.GotoView);
        Drawable leftDrawable = array.getDrawable(1);
        if (leftDrawable != null) {
            mLeftIv.setImageDrawable(leftDrawable);
        }
        String title = array.getString(0);
        if (title != null) {
            mTitleTv.setText(title);
        }
        array.recycle();
    }
}
