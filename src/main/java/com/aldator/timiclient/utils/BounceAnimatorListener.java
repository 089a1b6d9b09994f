/*
 * When the animation this listener watches ends, it starts a bounce of view to targetY lasting
 * duration ms; the fields must be set before that. Clearing the listener keeps this callback from
 * firing again after the bounce.
 */
package com.aldator.timiclient.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.BounceInterpolator;

final class BounceAnimatorListener extends AnimatorListenerAdapter {
    View view;
    int targetY;
    int duration;
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.animate()
                .y(targetY)
                .setInterpolator(new BounceInterpolator())
                .setStartDelay(0)
                .setDuration(duration)
                .setListener(null);
    }
}
