/*
 * Shows a one-button notice with a title, body text and button label, all supplied through setters
 * before the dialog is first shown. onCreate copies the three values into the views and throws if
 * any of them was not set. The button notifies an optional listener and then dismisses. Touching
 * outside does not close the dialog.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class OneOptionDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mBtn;
    private CharSequence mTitleStr;
    private CharSequence mContentStr;
    private CharSequence mBtnStr;
    private DialogEventListener mDialogEventListener;

    public OneOptionDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleStr = title;
    }

    public void setContent(CharSequence content) {
        mContentStr = content;
    }

    public void setButton(CharSequence btn) {
        mBtnStr = btn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_one_options);
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mContentTv = (TextView) findViewById(R.id.tv_desc);
        mBtn = (TextView) findViewById(R.id.tv_btn);
        mBtn.setOnClickListener(this);

        // All three values are required; if any is missing, a RuntimeException is thrown when the
        // dialog is first created.
        if (mTitleStr != null && mContentStr != null && mBtnStr != null) {
            mTitleTv.setText(mTitleStr);
            mContentTv.setText(mContentStr);
            mBtn.setText(mBtnStr);
        } else {
            throw new RuntimeException("这几个字段初始化一下");
        }
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn:
                if (mDialogEventListener != null) {
                    // The listener runs before dismiss, so the dialog is still showing while the
                    // callback executes.
                    mDialogEventListener.onClickBtn();
                }
                dismiss();
                break;
            default:
        }
    }

    public interface DialogEventListener {
        void onClickBtn();
    }

    public void setDialogEventListener(DialogEventListener dialogEventListener) {
        mDialogEventListener = dialogEventListener;
    }
}
