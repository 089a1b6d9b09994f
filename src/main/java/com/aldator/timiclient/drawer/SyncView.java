/*
 * Shows a sync icon that the user taps to start an upload sync, and animates it while the sync
 * runs. A tap checks login first, then the network and the INTERNET permission, and only when the
 * view is idle starts a DataSyncRepository sync. startSync spins the icon without end, and the
 * subscriber calls finishSync with the outcome. finishSync stops the spin and hands over to a
 * FinishingAnimator, which completes the turn, shows the result icon and resets the status.
 * mStatus is the shared state that blocks a second sync until that reset, and OnEventListener is
 * told of the start and the end.
 */
package com.aldator.timiclient.drawer;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanbelio.android.PermissionUtils;
import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.R;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.login.LoginPromptDialog;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.ui.FaqAndFeedbackActivity;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.DialogUtils;
import com.aldator.timiclient.utils.ToastUtils;

public class SyncView extends FrameLayout implements View.OnClickListener {

    /**
     * Values of mStatus: FINISH means idle, so a tap may start a sync; SYNCING means a sync is
     * running or its finishing animation has not yet reset the status.
     */
    public static final int FINISH = 1;
    public static final int SYNCING = 2;


    private ImageView mIconIv;

    private ObjectAnimator mSyncingAnimator;

    private OnEventListener mOnEventListener;

    private int mStatus = SyncView.FINISH;

    private Context mContext;
    private LayoutInflater mInflater;

    public SyncView(Context context) {
        this(context, null);
    }

    public SyncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so init runs once on every construction path.
     */
    public SyncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        // The layout is attached to this view, so the sync_icon lookup below has to come after the
        // inflate.
        mInflater.inflate(R.layout.view_sync, this, true);

        mIconIv = (ImageView) findViewById(R.id.sync_icon);
        initSyncingAnimator();
        setOnClickListener(this);
    }

    private void initSyncingAnimator() {
        // One linear full turn per second, starting from 0 degrees each time and restarting until
        // finishSync cancels it.
        mSyncingAnimator = ObjectAnimator.ofFloat(mIconIv, "rotation", 0f, 360f).setDuration(1000);
        mSyncingAnimator.setInterpolator(new LinearInterpolator());
        mSyncingAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mSyncingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * Setting SYNCING before the request is made is what makes later taps do nothing until the
     * finishing animation resets the status.
     */
    public void startSync() {
        mStatus = SYNCING;
        mSyncingAnimator.start();
        if (mOnEventListener != null) {
            mOnEventListener.onStart();
        }
    }

    public void finishSync(boolean success) {
        // cancel leaves the icon at its current angle, which the finishing animator reads when it
        // is created on the next line, so this order matters.
        mSyncingAnimator.cancel();
        FinishingAnimator animator = new FinishingAnimator();
        animator.startFinish(success);
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap, before the login and network checks.
        LocalStatsLogger.logBPageSynchronize();
        if (!UserSession.getInstance().isLoggedIn()) {
            // 未登录，提示用户登录
            LoginPromptDialog loginPromptDialog = new LoginPromptDialog(getContext());
            loginPromptDialog.show();
        } else if (AppUtils.isNetworkAvailable() && PermissionUtils.hasPermission(Manifest.permission.INTERNET)) {
            // Taps while SYNCING do nothing, so only one sync at a time runs from this view.
            if (mStatus == FINISH) {
                startSync();
                DataSyncRepository.getInstance()
                        .syncWithUpload()
                        .subscribe(new EmptyResultSubscriber<Void>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(Void value) {
                                super.onSuccess(value);
                                finishSync(true);
                            }

                            @Override
                            public void onErrorMessage(String message) {
                                // Every error message except the one literal network-error text is
                                // shown as a toast; in all cases the spin is then finished as a
                                // failure.
                                if (!message.equals("网络错误")) {
                                    ToastUtils.showToast(mContext, message, 1000);
                                }
                                super.onErrorMessage(message);
                                finishSync(false);
                            }

                            @Override
                            public void onFinished(boolean success, Void value, Throwable throwable) {
                                super.onFinished(success, value, throwable);
                            }
                        });
            }
        } else {
            // Reached when the network is unavailable or the INTERNET permission is missing;
            // confirming the dialog opens FaqAndFeedbackActivity.
            DialogUtils
                    .createFollowDialog(getContext(), "提示", "您尚未开启网络权限，点击查看开启方法", "查看", new DialogUtils.DialogEventListener() {
                        @Override
                        public void onConfirm() {
                            FaqAndFeedbackActivity.invoke(getContext(), true);
                        }
                    })
                    .show();
        }
    }

    /**
     * Completes the interrupted turn and then shows the result; one is created for each finishSync
     * call, and it listens to its own animator.
     */
    class FinishingAnimator implements Animator.AnimatorListener {
        /**
         * Runs from wherever the spin stopped up to 360 degrees in a fixed 1000 ms, so a stop at
         * 270 degrees covers 90 degrees in that second, while a stop near 0 covers a full turn.
         */
        Animator animator = ObjectAnimator.ofFloat(mIconIv, "rotation", mIconIv.getRotation(), 360F).setDuration(1000);
        boolean success;

        public FinishingAnimator() {
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(this);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mIconIv.setImageResource(R.drawable.sync_finished_icon);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // After the turn, waits 500 ms before showing the result. On success the success icon
            // stays 600 ms more before the normal icon returns and the status goes back to FINISH;
            // on failure the fail icon stays and the status is reset at once. onFinish fires at
            // the 500 ms point in both cases, so on success it runs while mStatus is still
            // SYNCING.
            mIconIv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        mIconIv.setImageResource(R.drawable.sync_success_icon);
                        mIconIv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIconIv.setImageResource(R.drawable.sync_finished_icon);
                                mStatus = FINISH;
                            }
                        }, 600);
                    } else {
                        mIconIv.setImageResource(R.drawable.sync_fail_icon);
                        mStatus = FINISH;
                    }
                    if (mOnEventListener != null) {
                        mOnEventListener.onFinish(success);
                    }
                }
            }, 500);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        /**
         * success must be set before start, because the end callback reads it.
         */
        public void startFinish(boolean isSuccess) {
            this.success = isSuccess;
            this.animator.start();
        }

    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        public void onStart();

        public void onFinish(boolean success);
    }
}
