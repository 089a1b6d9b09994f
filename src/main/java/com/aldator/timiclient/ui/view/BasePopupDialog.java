/*
 * Base for bottom pop-ups that fill the screen and slide their content in and out. onCreate builds
 * an untitled, transparent, full-window dialog and places the subclass's view from getPopupView
 * into a wrapper frame. Taps on the surrounding area go to onClickOutside, and the wrapper slides
 * up from below. dismiss slides the wrapper back down before the dialog actually closes.
 */
package com.aldator.timiclient.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aldator.timiclient.R;

public abstract class BasePopupDialog extends Dialog {

    protected LayoutInflater mLayoutInflater;
    protected FrameLayout mWrapperFl;
    protected View mOutsideView;

    public BasePopupDialog(Context context) {
        super(context);
    }

    public BasePopupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BasePopupDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLayoutInflater = LayoutInflater.from(getContext());
        // Window features must be requested before setContentView, which is why this line comes
        // before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base_popup);

        mWrapperFl = $(R.id.content_wrapper);
        mOutsideView = $(R.id.view_outside);
        mWrapperFl.addView(getPopupView(mLayoutInflater, mWrapperFl));
        initFullScreen();

        mOutsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOutside();
            }
        });
        // Posted so that the wrapper has been laid out and getHeight is its real height. The slide
        // starts one full height below the resting place and takes 200 ms.
        mWrapperFl.post(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator.ofFloat(mWrapperFl, View.TRANSLATION_Y, mWrapperFl.getHeight(), 0).setDuration(200).start();
            }
        });
    }

    protected abstract View getPopupView(LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract void onClickOutside();

    /**
     * Protected so subclasses can override it. The default stretches the window to match its
     * parent in both directions, so view_outside can span the whole screen.
     */
    protected void initFullScreen() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // The real dismissal waits until the 200 ms slide-down ends. Calling this before onCreate
        // has run leaves mWrapperFl null and throws.
        Animator animator = ObjectAnimator.ofFloat(mWrapperFl, View.TRANSLATION_Y, 0, mWrapperFl.getHeight()).setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                BasePopupDialog.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public <T extends View> T $(@IdRes int id) {
        return (T) findViewById(id);
    }

}
