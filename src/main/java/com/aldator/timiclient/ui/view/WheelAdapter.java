/*
 * Supplies a wheel's item count, its labels by index and its maximum label length.
 */
package com.aldator.timiclient.ui.view;

public interface WheelAdapter {

    int getItemsCount();

    /**
     * item的最大长度
     */
    int getMaximumLength();

    String getItem(int index);
}
