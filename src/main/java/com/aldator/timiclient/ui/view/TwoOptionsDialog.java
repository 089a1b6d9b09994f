/*
 * Two-choice dialog with a title, a description and two text buttons. setTitle, setContent and
 * setButton only store strings, and onCreate copies them into the views once. All of them must be
 * called before the dialog is first shown. Either button calls the matching DialogEventListener
 * method, then onFinish, then dismiss. SimpleDialogEventListener supplies empty methods, so
 * callers override only the ones they need.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class TwoOptionsDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTv, mContentTv, mLeftBtn, mRightBtn;
    private CharSequence mTitleStr, mContentStr, mLeftBtnStr, mRightBtnStr;

    public TwoOptionsDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text; the window title is untouched, and a call after onCreate never
        // reaches the view.
        this.mTitleStr = title;
    }

    public void setContent(CharSequence content) {
        this.mContentStr = content;
    }

    public void setButton(CharSequence left, CharSequence right) {
        this.mLeftBtnStr = left;
        this.mRightBtnStr = right;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_two_options);

        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mContentTv = (TextView) findViewById(R.id.tv_desc);
        mLeftBtn = (TextView) findViewById(R.id.view_left_option);
        mRightBtn = (TextView) findViewById(R.id.view_right_option);

        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // Any unset string throws here in onCreate, so a missing setter call fails when the dialog
        // is first shown.
        if (null == mTitleStr
                || null == mContentStr
                || null == mLeftBtnStr
                || null == mRightBtnStr) {
            throw new RuntimeException("这几个字段初始化一下");
        }
        mTitleTv.setText(mTitleStr);
        mContentTv.setText(mContentStr);
        mLeftBtn.setText(mLeftBtnStr);
        mRightBtn.setText(mRightBtnStr);

        // A touch outside does not close the dialog. The back key still cancels it, and then no
        // listener method runs.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_left_option:
                // onFinish always follows the choice callback; without a listener the dialog just
                // closes.
                if (null != mDialogEventListener) {
                    mDialogEventListener.onClickLeft();
                    mDialogEventListener.onFinish();
                }
                dismiss();
                break;
            case R.id.view_right_option:
                if (null != mDialogEventListener) {
                    mDialogEventListener.onClickRight();
                    mDialogEventListener.onFinish();
                }
                dismiss();
                break;
        }
    }

    private DialogEventListener mDialogEventListener;

    public void setDialogEventListener(DialogEventListener dialogEventListener) {
        this.mDialogEventListener = dialogEventListener;
    }

    public static interface DialogEventListener {
        public void onClickLeft();

        public void onClickRight();

        public void onFinish();//关闭对话框者时

    }

    //回调时，可继承此类而不用为没必要的方法声明而感到痛苦
    public static class SimpleDialogEventListener implements DialogEventListener {

        @Override
        public void onClickLeft() {
        }

        @Override
        public void onClickRight() {
        }

        @Override
        public void onFinish() {

        }

    }


}
