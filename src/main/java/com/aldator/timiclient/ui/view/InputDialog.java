/*
 * Asks for one line of text in a dialog with an optional icon, a title, a default value and a
 * hint, and passes the trimmed text to a listener on confirm or cancel. The listener's boolean
 * result decides whether the dialog closes, so a caller can keep it open, for example to reject
 * invalid input. The views are filled in onCreate from the constructor values. The keyboard Done
 * action counts as a confirm click, and the soft keyboard is requested once the field has been
 * laid out.
 */
package com.aldator.timiclient.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class InputDialog extends Dialog implements View.OnClickListener {
    private EditText mInputEt;
    private Button mConfirmBtn;
    private Button mCancelBtn;
    private CircleImageView mCiv;
    private TextView mTitleTv;
    private int mPicId;
    private int mInputType;
    private String mTitle;
    private String mDefaultInputValue;
    private String mInputHint;
    private String mOkName;
    private String mCancelName;
    private OnEventListener mOnEventListener;
    private Context mContext;

    /**
     * Short form with no default value and no hint, using the default button labels.
     */
    public InputDialog(Context context, @IdRes int picId, String title, int inputType, OnEventListener listener) {
        this(context, picId, title, null, null, inputType, null, null, listener);
    }

    public InputDialog(Context context, @IdRes int picId, String title, String defaultInputValue, String inputHint, int inputType, String okName, String cancelName, OnEventListener listener) {
        super(context);
        mContext = context;
        mPicId = picId;
        mTitle = title;
        mDefaultInputValue = defaultInputValue;
        mInputHint = inputHint;
        mInputType = inputType;
        // A null or empty label falls back to the built-in confirm or cancel text.
        mOkName = TextUtils.isEmpty(okName) ? "确认" : okName;
        mCancelName = TextUtils.isEmpty(cancelName) ? "取消" : cancelName;
        mOnEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated straight into the decor view with attach set to true instead of using
        // setContentView. The transparent window background set just before lets the layout's own
        // background show.
        LayoutInflater.from(mContext).inflate(R.layout.dialog_input, (ViewGroup) getWindow().getDecorView(), true);
        mConfirmBtn = $(R.id.bt_ok);
        mCancelBtn = $(R.id.bt_cancle);
        mTitleTv = $(R.id.tv_typeName);
        mCiv = $(R.id.iv_type);
        mInputEt = $(R.id.et_input);

        mConfirmBtn.setText(mOkName);
        mConfirmBtn.setOnClickListener(this);
        mCancelBtn.setText(mCancelName);
        mCancelBtn.setOnClickListener(this);

        // A picId of 0 means no icon, so the image view is hidden.
        if (mPicId == 0) {
            mCiv.setVisibility(View.GONE);
        } else {
            mCiv.setImageResource(mPicId);
        }
        mTitleTv.setText(mTitle);
        mInputEt.setText(mDefaultInputValue);
        mInputEt.setHint(mInputHint);
        mInputEt.setInputType(mInputType);
        // Sends the Done action through the confirm button, so the keyboard and the button share
        // onClick's listener and dismiss logic. Any other action returns false and gets default
        // handling.
        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mConfirmBtn.performClick();
                    return true;
                }

                return false;
            }
        });

        // Posted so that showSoftInput runs after the field is attached and laid out. Calling it
        // directly in onCreate can fail to open the keyboard.
        mInputEt.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mInputEt.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInputEt, 0);
            }
        });
    }

    /**
     * The cast is unchecked, so the type the caller assigns to must match the view class in the
     * layout, or a ClassCastException is thrown at the assignment.
     */
    public <T extends View> T $(@IdRes int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // With no listener the dialog always closes. With a listener, onEvent(true, text)
                // returning false keeps it open. The text is trimmed, so "  ab " arrives as "ab"
                // and blank input arrives as an empty string.
                boolean isDismiss1 = mOnEventListener != null ? mOnEventListener.onEvent(true, mInputEt.getText().toString().trim()) : true;
                if (isDismiss1) {
                    dismiss();
                }
                break;
            case R.id.bt_cancle:
                // Cancel also passes the current trimmed text, with isOk set to false.
                boolean isDismiss2 = mOnEventListener != null ? mOnEventListener.onEvent(false, mInputEt.getText().toString().trim()) : true;
                if (isDismiss2) {
                    dismiss();
                }
                break;
        }
    }

    /**
     * isOk tells whether confirm (or the Done key) or cancel fired, and res holds the trimmed
     * input.
     */
    public interface OnEventListener {
        /**
         * @param isOk
         * @return 是否dismissDialog
         */
        boolean onEvent(boolean isOk, String res);
    }
}
