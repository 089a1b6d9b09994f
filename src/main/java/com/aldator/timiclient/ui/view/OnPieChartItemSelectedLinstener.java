package com.aldator.timiclient.ui.view;

/**
 * Told by PieChartView when a slice has been brought to the pointer, by a tap or by setShowItem.
 */
public interface OnPieChartItemSelectedLinstener {

    /**
     * @param index       the selected slice
     * @param color       its colour as given to setItemsColors
     * @param size        its value as given to setItemsSizes
     * @param rate        its share of the total, 0 to 1
     * @param isClockwise whether the chart turned clockwise to reach it
     * @param rotation    the chart's rotation in degrees once it is shown
     */
    void onPieChartItemSelected(PieChartView pieChartView, int index, String color, float size, float rate, boolean isClockwise, float rotation);
}
