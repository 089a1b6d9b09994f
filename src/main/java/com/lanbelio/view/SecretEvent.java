package com.lanbelio.view;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

/**
 * A hidden action behind repeated taps on a view, as with Android's developer options: each tap
 * less than the interval after the previous one counts; the taps still needed are shown with
 * beforeEventTipFmt (its %d gets the count), and the last tap runs the event and shows eventTip.
 * Further quick taps only show afterEventTip; after a pause longer than the interval the count
 * starts again.
 */
public class SecretEvent {

    private final Context mContext;
    private View mTargetView;
    private Runnable mEvent;
    private final long mInterval;
    private final int mTimes;
    private String mBeforeEventTipFmt;
    private String mEventTip;
    private String mAfterEventTip;

    private int mCount;
    private long mLastClickTime;
    private boolean mTriggered;
    private Toast mToast;

    /**
     * @param interval          longest pause between two taps that still count, in ms
     * @param times             taps needed to run the event
     * @param beforeEventTipFmt tip while taps are still needed, or null for none
     * @param eventTip          tip when the event runs, or null for none
     * @param afterEventTip     tip for taps after the event, or null for none
     */
    public SecretEvent(Context context, View targetView, Runnable event, long interval, int times,
                       String beforeEventTipFmt, String eventTip, String afterEventTip) {
        mContext = context;
        mTargetView = targetView;
        mEvent = event;
        mInterval = interval;
        mTimes = times;
        mBeforeEventTipFmt = beforeEventTipFmt;
        mEventTip = eventTip;
        mAfterEventTip = afterEventTip;
    }

    public SecretEvent setTargetView(View targetView) {
        mTargetView = targetView;
        return this;
    }

    public SecretEvent setEvent(Runnable event) {
        mEvent = event;
        return this;
    }

    public SecretEvent setBeforeEventTipFmt(String beforeEventTipFmt) {
        mBeforeEventTipFmt = beforeEventTipFmt;
        return this;
    }

    public SecretEvent setAfterEventTip(String afterEventTip) {
        mAfterEventTip = afterEventTip;
        return this;
    }

    /**
     * Puts the tap counter on the target view (replacing its click listener).
     */
    public SecretEvent make() {
        mTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTap();
            }
        });
        return this;
    }

    private void onTap() {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime > mInterval) {
            mCount = 0;
            mTriggered = false;
        }
        mLastClickTime = now;

        if (mTriggered) {
            tip(mAfterEventTip);
            return;
        }
        mCount++;
        int left = mTimes - mCount;
        if (left > 0) {
            if (mBeforeEventTipFmt != null) {
                tip(String.format(mBeforeEventTipFmt, left));
            }
        } else {
            mTriggered = true;
            tip(mEventTip);
            if (mEvent != null) {
                mEvent.run();
            }
        }
    }

    private void tip(String text) {
        if (text == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
