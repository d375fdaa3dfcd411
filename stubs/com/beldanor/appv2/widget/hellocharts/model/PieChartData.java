package com.beldanor.appv2.widget.hellocharts.model;

import java.util.List;

/**
 * Stand-in for the vendored chart library's pie chart data: hellocharts-library's PieChartData,
 * taking the app's slices (the list it is given, so slices added to it later belong to the chart).
 */
public class PieChartData extends lecho.lib.hellocharts.model.PieChartData {
    public PieChartData(List<SliceValue> values) {
        super((List) values);
    }
}
