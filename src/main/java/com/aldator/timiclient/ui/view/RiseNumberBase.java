/*
 * Builder-style contract whose setters return RiseNumberTextView, so number, duration and end
 * callback chain before start().
 */
package com.aldator.timiclient.ui.view;

public interface RiseNumberBase {
    RiseNumberTextView withNumber(int number);

    RiseNumberTextView withNumber(float number);

    RiseNumberTextView setDuration(long duration);

    void setOnEnd(RiseNumberTextView.EndListener callback);

    void start();
}
