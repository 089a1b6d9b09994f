/*
 * Runs its check on every layout pass of the root view from the moment it is constructed.
 * Listeners hear only changes between open and closed, not the state at the time they are added.
 */
package com.lanbelio.feedback;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a window's root view and tells when the soft keyboard opens or closes: the keyboard
 * counts as open when it hides more than a fifth of the root view's height.
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> mListeners = new ArrayList<>();
    private final View mRootView;
    /**
     * Keeps repeated layout passes from firing the same event more than once.
     */
    private boolean mKeyboardOpened;

    public SoftKeyboardHelper(View rootView) {
        mRootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mRootView.getRootView().getHeight();
        // Counts every pixel below the visible frame, so the height passed on may include system
        // bars as well as the keyboard.
        int hidden = rootHeight - visible.bottom;
        // Example: with rootHeight 2000 the limit is 400, and visible.bottom 1200 gives hidden
        // 800, so listeners get onSoftKeyboardOpened(800).
        if (!mKeyboardOpened && hidden > rootHeight / 5) {
            mKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(hidden);
            }
        } else if (mKeyboardOpened && hidden <= rootHeight / 5) {
            mKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }
}
