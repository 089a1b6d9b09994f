/*
 * A frame layout that inflates item_0 into itself and binds its icon, two text views and RoundBar
 * through ButterKnife, exposing them as public fields for callers to fill.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldator.timiclient.R;

public class ViewItem0 extends FrameLayout {
    @BindView(R.id.iv)
    public ImageView iv;

    @BindView(R.id.tv_left)
    public TextView leftTv;

    @BindView(R.id.rb)
    public RoundBar rb;

    @BindView(R.id.tv_right)
    public TextView rightTv;


    public ViewItem0(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.item_0, this, true);
        // Binding must follow inflation, because the bound views exist only once item_0 has been
        // attached to this view.
        ButterKnife.bind(this);
    }
}
