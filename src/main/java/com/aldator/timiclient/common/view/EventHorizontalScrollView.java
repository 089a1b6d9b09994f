/*
 * A horizontal scroll view that reports when scrolling has nearly stopped after a touch is
 * released. ACTION_UP schedules a check 100 ms later. Each check compares the scroll offset with
 * the previous sample and calls onNearStop if the view moved less than 80 pixels; otherwise it
 * reschedules itself. Messages go through a WeakCallbackHandler, so pending checks do not hold the
 * view.
 */
package com.aldator.timiclient.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.aldator.timiclient.common.handler.WeakCallbackHandler;

public class EventHorizontalScrollView extends HorizontalScrollView implements Handler.Callback {

    private static final int NEAR_STOP_DETECT_INTERVAL = 100;
    private static final int MIN_DIFF_X = 80;

    public static final String TAG = "EventHorizontalScrollView";

    private static final int MSG_STOP_DETECT = 0;

    private WeakCallbackHandler<EventHorizontalScrollView> mHandler;
    /**
     * Holds the scroll offset at the previous check; it is kept across gestures and is not reset
     * on touch.
     */
    private int mLastPosX;
    private Context mContext;

    private OnEventListener mEventListener;

    public EventHorizontalScrollView(Context context) {
        this(context, null);
    }

    public EventHorizontalScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        mHandler = new WeakCallbackHandler<>(this);
        mLastPosX = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Dropping pending checks first leaves only one polling chain running after each
                // release.
                mHandler.removeMessages(MSG_STOP_DETECT);
                mHandler.sendEmptyMessageDelayed(MSG_STOP_DETECT, NEAR_STOP_DETECT_INTERVAL);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STOP_DETECT:
                int x = getScrollX();
                if (Math.abs(x - mLastPosX) < MIN_DIFF_X) {
                    if (mEventListener != null) {
                        mEventListener.onNearStop();
                    }
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_STOP_DETECT, NEAR_STOP_DETECT_INTERVAL);
                }

                mLastPosX = x;

                break;
            default:
                break;
        }

        // Every message is reported as handled.
        return true;
    }

    public void setEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public interface OnEventListener {
        void onNearStop();
    }
}
