/*
 * Shows a confirm/cancel dialog built from the account-merge layout and forwards the choice to an
 * optional listener. Each button calls its matching listener method, then onFinish, then
 * dismisses. Touching outside does not close the dialog. The listener can be set at any time
 * before a click, and SimpleDialogEventListener lets callers override only the callbacks they
 * need.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.aldator.timiclient.R;

public class MergeAccountDialog extends Dialog implements View.OnClickListener {
    private View mConfirmView;
    private View mCancelView;
    private DialogEventListener mDialogEventListener;
    public MergeAccountDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because window features must be set
        // before the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_account_merge);
        mConfirmView = findViewById(R.id.view_confirm);
        mCancelView = findViewById(R.id.view_cancel);
        mConfirmView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        // This blocks only outside touches. The back key still cancels the dialog, and that path
        // calls no listener method.
        setCanceledOnTouchOutside(false);
    }


    public interface DialogEventListener {
        void onConfirm();
        void onCancel();
        /**
         * Called right after onConfirm or onCancel, and only from a button click.
         */
        void onFinish();
    }

    public static class SimpleDialogEventListener implements DialogEventListener {

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cancel:
                if (mDialogEventListener != null) {
                    mDialogEventListener.onCancel();
                    // onFinish always follows the choice-specific callback. With no listener, the
                    // dialog still dismisses.
                    mDialogEventListener.onFinish();
                }
                dismiss();
                break;
            case R.id.view_confirm:
                if (mDialogEventListener != null) {
                    mDialogEventListener.onConfirm();
                    mDialogEventListener.onFinish();
                }
                dismiss();
                break;
            default:
                break;
        }

    }

    public void setDialogEventListener(DialogEventListener dialogEventListener) {
        mDialogEventListener = dialogEventListener;
    }
}
