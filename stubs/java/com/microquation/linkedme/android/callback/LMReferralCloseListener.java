/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.callback.LMReferralCloseListener: told when a link session
 * has closed.
 */
package com.microquation.linkedme.android.callback;

public interface LMReferralCloseListener {
    void onCloseFinish();
}
