/*
 * Sits over an origin view and screens its touch gestures. On each down event it finds which
 * registered target view, if any, contains the touch, falling back to the origin, and asks a
 * listener whether the gesture should continue. That answer then applies to every following event
 * until the next down: accepted events are forwarded to the origin and refused ones are swallowed.
 */
package com.aldator.timiclient.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanbelio.view.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterceptView extends View {
    private View mOrigin;

    private List<View> mTargetList = new ArrayList<>();
    private OnEventListener mOnEventListener;
    private boolean mPassOn = true;

    public interface OnEventListener {
        boolean onDown(View target, MotionEvent ev);
    }

    public InterceptView(View origin) {
        super(origin.getContext());
        mOrigin = origin;
        // The origin's parent must be a RelativeLayout or this cast throws; the overlay is added
        // to it as its last child.
        RelativeLayout parent = (RelativeLayout) mOrigin.getParent();
        parent.addView(InterceptView.this);
    }

    public void setTarget(View targetView) {
        mTargetList.clear();
        mTargetList.add(targetView);
    }

    public void setTarget(List<View> views) {
        mTargetList = views;
    }

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // on ACTION_DOWN the listener decides whether the event is passed on to the origin view
        boolean b = ev.getAction() == MotionEvent.ACTION_DOWN || mPassOn;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Without a listener, b stays true on a down event, so the whole gesture goes to the
            // origin.
            if (mOnEventListener != null) {
                View target = mOrigin;
                Iterator<View> iterator = mTargetList.iterator();
                while (iterator.hasNext()) {
                    View v = iterator.next();
                    // The first listed target that contains the touch wins, so list order decides
                    // overlaps.
                    if (ViewUtils.isTouchInView(ev, v)) {
                        target = v;
                        break;
                    }
                }
                b = mOnEventListener.onDown(target, ev);
            }
        }
        // Only ACTION_DOWN consults the listener; later events of the gesture follow its decision,
        // and a refused down is still consumed here.
        mPassOn = b;
        if (b) {
            return mOrigin.dispatchTouchEvent(ev);
        }
        return true;
    }
}
