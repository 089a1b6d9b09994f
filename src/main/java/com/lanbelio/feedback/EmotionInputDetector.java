package com.lanbelio.feedback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanbelio.AndroidBaseLibrary;

/**
 * The chat input bar: the text field, the send button (enabled while there is text), and the
 * add button that swaps the soft keyboard for the function panel. While the two swap, the
 * message list keeps its height, so it does not jump.
 */
public class EmotionInputDetector {

    private final Activity mActivity;
    private final InputMethodManager mInputManager;
    private View mEmotionLayout;
    private ViewPager mViewPager;
    private View mContentView;
    private EditText mEditText;
    private View mAddButton;
    private View mSendButton;
    private MessageInputListener mListener;

    private EmotionInputDetector(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static EmotionInputDetector with(Activity activity) {
        return new EmotionInputDetector(activity);
    }

    /** The function panel shown in place of the keyboard. */
    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    /** The pager inside the function panel. */
    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    /** The message list, whose height is held while keyboard and panel swap. */
    public EmotionInputDetector bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
                    lockContentHeight();
                    hideEmotionLayout(true);
                    unlockContentHeightDelayed();
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSendButton != null) {
                    mSendButton.setEnabled(s.toString().trim().length() > 0);
                }
            }
        });
        return this;
    }

    public EmotionInputDetector bindToAddButton(View addButton) {
        mAddButton = addButton;
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockContentHeight();
                if (isEmotionShown()) {
                    hideEmotionLayout(true);
                } else {
                    showEmotionLayout();
                }
                unlockContentHeightDelayed();
                if (mListener != null) {
                    mListener.onClickAdd();
                }
            }
        });
        return this;
    }

    /**
     * Sending a non-blank text shows it through the listener, hands it to CustService and clears
     * the field.
     */
    public EmotionInputDetector bindToSendButton(View sendButton) {
        mSendButton = sendButton;
        mSendButton.setEnabled(false);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString().trim();
                if (text.length() == 0 || mListener == null) {
                    return;
                }
                CustMessageBean message = CustMessageBean.generatTextMessage(text, mListener.getTopic());
                mListener.onClickSend(message);
                CustService.getInstance(AndroidBaseLibrary.getContext()).sendMessage(message);
                mEditText.setText("");
            }
        });
        return this;
    }

    public EmotionInputDetector addListener(MessageInputListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Lets the window resize for the keyboard and starts with keyboard and panel hidden.
     */
    public EmotionInputDetector build() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        if (mEmotionLayout != null) {
            mEmotionLayout.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Back closes an open panel first.
     *
     * @return true when the press was used to close the panel
     */
    public boolean interceptBackPress() {
        if (isEmotionShown()) {
            hideEmotionLayout(false);
            return true;
        }
        return false;
    }

    public void hideEmotionLayout(boolean showSoftInput) {
        if (isEmotionShown()) {
            mEmotionLayout.setVisibility(View.GONE);
            if (showSoftInput) {
                showSoftInput();
            }
        }
    }

    public void hideSoftInput() {
        if (mEditText != null) {
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    private void showEmotionLayout() {
        hideSoftInput();
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
        mEmotionLayout.setVisibility(View.VISIBLE);
    }

    private boolean isEmotionShown() {
        return mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Fixes the list at its present height while the keyboard and panel swap.
     */
    private void lockContentHeight() {
        if (mContentView == null) {
            return;
        }
        ViewGroup.LayoutParams params = mContentView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.height = mContentView.getHeight();
            ((LinearLayout.LayoutParams) params).weight = 0.0f;
            mContentView.setLayoutParams(params);
        }
    }

    /**
     * Gives the list its flexible height back once the swap has been laid out.
     */
    private void unlockContentHeightDelayed() {
        if (mContentView == null) {
            return;
        }
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    params.height = 0;
                    ((LinearLayout.LayoutParams) params).weight = 1.0f;
                    mContentView.setLayoutParams(params);
                }
            }
        }, 200L);
    }
}
