/*
 * Title bar that inflates a title, a left icon, a right text, a right icon and a bottom line, then
 * configures them from the TitleView styleable attributes. A tap on the left icon runs
 * mOnLeftListener, which by default finishes the hosting Activity. A tap on either right view runs
 * mOnRightListener. The setters replace the callbacks, the title or the left and right content
 * after inflation.
 */
package com.aldator.timiclient.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class TitleView extends FrameLayout{
    private TextView mTitleTv;
    private TextView mRightTv;
    private ImageView mLeftIv, mRightIv;
    private View mBottomLineView;
    private Runnable mOnLeftListener, mOnRightListener;
    private Context mContext;

    public TitleView(Context context) {
        // With null attrs every attribute reads as its default: the left icon is invisible, both
        // right views are gone and the bottom line is shown.
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_title, this, true);

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mLeftIv = (ImageView) findViewById(R.id.iv_back);
        // The listener reads the field when the tap happens, so a later setOnLeftListener takes
        // effect without re-registering.
        mLeftIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLeftListener != null) mOnLeftListener.run();
            }
        });
        // The default left action finishes only when the context is an Activity; in any other
        // context the tap does nothing.
        mOnLeftListener = new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof Activity) ((Activity) mContext).finish();
            }
        };
        mRightTv = (TextView) findViewById(R.id.tv_save);
        mRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightListener != null) mOnRightListener.run();
            }
        });
        mRightIv = (ImageView) findViewById(R.id.iv_right);
        mRightIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightListener != null) mOnRightListener.run();
            }
        });

        mBottomLineView = findViewById(R.id.view_bottom_line);

        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0 title, 1 title color, 2 left status, 3 right text, 4
        // right text color, 5 right icon, 6 bottom line.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);

        //初始化标题
        String title = typedArray.getString(0);
        mTitleTv.setText(title);
        //初始化标题字体颜色
        if (typedArray.hasValue(1)) {
            mTitleTv.setTextColor(
                    typedArray.getColor(1, ResourcesCompat.getColor(getResources(), R.color.deep_gry, null))
            );
        }
        //初始化左图标：0 不显示，1 叉号，2 返回箭头
        int leftStatus = typedArray.getInteger(2, 0);

        // Any nonzero status other than 1 or 2 leaves the icon visible with the layout's own
        // image. Status 0 makes it INVISIBLE, not GONE, so it still takes up its space.
        switch (leftStatus){
            case 1:
                mLeftIv.setImageResource(R.drawable.cross);
                break;
            case 2:
                mLeftIv.setImageResource(R.drawable.left_arrow);
                break;
        }
        boolean isLeftOn = !(leftStatus == 0);
        mLeftIv.setVisibility(  isLeftOn? View.VISIBLE : View.INVISIBLE);

        //初始化右文字
        String rightText = typedArray.getString(3);
        // A missing or empty right text removes the text view (GONE), and its color attribute is
        // then not read.
        if (TextUtils.isEmpty(rightText)) mRightTv.setVisibility(View.GONE);
        else {
            mRightTv.setText(rightText);
            mRightTv.setTextColor(typedArray.getColor(4, ResourcesCompat.getColor(getResources(), R.color.deep_gry, null)));
        }
        //初始化右图标
        int rightResId = typedArray.getResourceId(5, 0);
        if (rightResId == 0) mRightIv.setVisibility(View.GONE);
        else {
            mRightIv.setImageResource(rightResId);
        }
        //初始化下边界线
        boolean isShowLine = typedArray.getBoolean(6, true);
        mBottomLineView.setVisibility( isShowLine ? View.VISIBLE : View.GONE);

        // The TypedArray must be recycled after the last read from it.
        typedArray.recycle();
    }

    public void setOnLeftListener(Runnable mOnLeftListener) {
        this.mOnLeftListener = mOnLeftListener;
    }

    public void setOnRightListener(Runnable mOnRightListener) {
        this.mOnRightListener = mOnRightListener;
    }

    public void setTitle(String title){
        mTitleTv.setText(title);
    }

    public void setLeftImage(@DrawableRes int resId){
        // Id 0 hides the icon with GONE, unlike the INVISIBLE that initAttrs uses for status 0.
        if (resId == 0) mLeftIv.setVisibility(View.GONE);
        else {
            mLeftIv.setVisibility(View.VISIBLE);
            mLeftIv.setImageResource(resId);
        }
    }

    /**
     * The right text and the right image are exclusive: showing one hides the other.
     */
    public void setRightText(String str){
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(str);
        mRightIv.setVisibility(View.GONE);
    }
    public void setRightImage(@DrawableRes int resId){
        mRightTv.setVisibility(View.GONE);
        mRightIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(resId);
    }
}
