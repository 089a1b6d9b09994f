/*
 * An overlay panel whose cancel, delete and edit buttons slide up from the bottom of the panel and
 * back down. popInAnimation makes the view visible and animates the buttons in with a stagger. The
 * cancel button, or performComplete, notifies onComplete and slides them out, after which the view
 * becomes GONE. Delete and edit only notify the listener and leave the panel open, so the caller
 * decides when to close it. setEnabled is passed on to all three buttons.
 */
package com.aldator.timiclient.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.aldator.timiclient.R;

public class OperationBookView extends FrameLayout {
    private View opViewll = null;
    private View cancelView = null;
    private View deleteView = null;
    private View editView = null;
    LayoutInflater mInflater;
    private OperationListener operationListener = null;

    public OperationBookView(Context context) {
        this(context, null);
    }

    public OperationBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates into this FrameLayout with attach set to true, so the buttons become its children
     * and findViewById can find them immediately.
     */
    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.dialog_operation_book, this, true);
        opViewll = findViewById(R.id.dialog_op_ll);
        cancelView = findViewById(R.id.dialog_op_cancel);
        editView = findViewById(R.id.dialog_op_mod);
        deleteView = findViewById(R.id.dialog_op_del);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the slide-out starts; the view only turns GONE
                // once the animation ends.
                if (operationListener != null)
                    operationListener.onComplete();
                popOutAnimation();
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null)
                    operationListener.onDelete();
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationListener != null)
                    operationListener.onEdit();
            }
        });

    }

    public void popInAnimation() {
        setVisibility(VISIBLE);
        // Posted so that a layout pass runs after the change from GONE, giving
        // opViewll.getHeight() a real value when the animators are built.
        post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = new AnimatorSet();
                Animator editAnimator = getPopInViewAnimator(editView);
                // Stagger timing: cancel starts at 0ms, delete at 50ms and edit at 100ms, all
                // inside one set.
                editAnimator.setStartDelay(100);
                Animator deleteAnimator= getPopInViewAnimator(deleteView);
                deleteAnimator.setStartDelay(50);
                animatorSet.play(getPopInViewAnimator(cancelView)).with(deleteAnimator).with(editAnimator);
                animatorSet.start();
            }
        });
    }

    public void performComplete() {
        // Goes through the cancel button's click handler, so onComplete fires and the panel slides
        // out the same way as on a tap.
        cancelView.performClick();
    }

    private Animator getPopInViewAnimator(final View targetView) {
        // The height is read when the animator is built, and the button is moved to that offset
        // right away, so it stays hidden below the panel during its start delay.
        final int opViewHeight = opViewll.getHeight();
        targetView.setY(opViewHeight);
        // The keyframes 0, 100, 90, 100 overshoot and then settle. With a 200px panel, y goes from
        // 200 to 0, back to 20, then to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100, 90, 100);
        valueAnimator.setDuration(350);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // value is the percentage of travel done: y = height × (100 − value) / 100.
                targetView.setY(opViewHeight / 100f * (100 - value));
            }
        });
        return valueAnimator;
    }

    private void popOutAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator editAnimator = getPopOutViewAnimator(editView);
        editAnimator.setStartDelay(100);
        Animator deleteAnimator= getPopOutViewAnimator(deleteView);
        deleteAnimator.setStartDelay(50);
        animatorSet.play(getPopOutViewAnimator(cancelView)).with(deleteAnimator).with(editAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after all three animators have finished, including the one delayed by
                // 100ms.
                OperationBookView.this.setVisibility(GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    private Animator getPopOutViewAnimator(final View targetView) {
        // Each button moves from y 0 down to the panel height over 150ms. Because edit is delayed
        // by 100ms, the whole slide-out takes 250ms.
        final int opViewHeight = opViewll.getHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(150);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                targetView.setY(opViewHeight / 100f * value);
            }
        });
        return valueAnimator;
    }

    /**
     * Replaces any earlier listener, because only one listener is held.
     */
    public void addOperationListener(OperationListener listener) {
        this.operationListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cancelView.setEnabled(enabled);
        editView.setEnabled(enabled);
        deleteView.setEnabled(enabled);
    }

    /**
     * 关于流水的一些简单操作回调
     */

    public interface OperationListener {
        void onComplete();

        void onDelete();

        void onEdit();
    }
}
