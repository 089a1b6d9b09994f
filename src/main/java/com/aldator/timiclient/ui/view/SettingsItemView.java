/*
 * Settings row inflated from a layout, with a name label, a prompt icon and optional right-hand
 * text. The constructor reads the name from styleable index 0, and the right text from index 1
 * only if that attribute is set. The prompt icon starts hidden, and callers toggle it with
 * setPromptVisibility.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class SettingsItemView extends RelativeLayout {

    protected TextView mNameTV;

    private ImageView mPromptIV;
    private TextView mRightTv;//右边的文字
    private ImageView mRightIv;

    protected String mName;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_settings_item, this, true);

        mNameTV = (TextView) findViewById(R.id.settings_item_name);
        mPromptIV = (ImageView) findViewById(R.id.settings_item_prompt);
        mRightTv = (TextView) findViewById(R.id.tv_right);
        // Hidden by default, so the text appears only when setRightText gets a non-empty string.
        mRightTv.setVisibility(GONE);
        mRightIv = (ImageView) findViewById(R.id.iv_right);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemView);
        final String name = ta.getString(0);
        // hasValue keeps an absent attribute from reaching setRightText; an empty value still
        // hides the text there.
        if (ta.hasValue(1)) {
            setRightText(ta.getString(1));
        }
        ta.recycle();

        setName(name);
        setPromptVisibility(false);
    }

    public void setPromptVisibility(boolean visible) {
        if (visible) {
            mPromptIV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when it
            // toggles.
            mPromptIV.setVisibility(View.INVISIBLE);
        }
    }

    public void setName(String theName) {
        // mName is kept in step with the label text.
        mName = theName;
        mNameTV.setText(theName);
    }
    public void setRightText(String text) {
        if (TextUtils.isEmpty(text)) {
            mRightTv.setVisibility(GONE);
        } else {
            mRightTv.setVisibility(VISIBLE);
            mRightTv.setText(text);
        }
    }

}
