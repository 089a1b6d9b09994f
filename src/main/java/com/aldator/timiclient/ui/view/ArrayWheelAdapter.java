/*
 * Adapts an array to the wheel interface: each item's string form gets a year, month or day suffix
 * picked by unitIndex, and an index outside the array yields null.
 */
package com.aldator.timiclient.ui.view;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final String[] DATE_UNITS = {"年", "月", "日"};

    private T[] items;

    /**
     * 最大长度
     */
    private int maxLength;

    /**
     * 单位索引
     */
    private int unitIndex = 0;

    /**
     * Constructor
     *
     * @param TimelineItems  the items
     * @param maxLength the max length
     */
    public ArrayWheelAdapter(T[] TimelineItems, int maxLength) {
        this.items = TimelineItems;
        this.maxLength = maxLength;
    }

    /**
     * This constructor sets maxLength to -1 and takes the unit suffix, while the other keeps
     * unitIndex 0, the year suffix.
     */
    public ArrayWheelAdapter(int unitIndex, T[] items) {
        this(items, -1);
        this.unitIndex = unitIndex;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            // For example, item 5 with unitIndex 1 gives "5月". A unitIndex outside 0..2 throws
            // here.
            return items[index].toString() + DATE_UNITS[unitIndex];
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return maxLength;
    }
}
