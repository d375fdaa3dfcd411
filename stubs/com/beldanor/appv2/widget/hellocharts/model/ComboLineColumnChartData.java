package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's combined line-and-column chart data. The app only
 * declares a field of this type, so it holds nothing of its own beyond the axes.
 */
public class ComboLineColumnChartData extends BaseChartData {
}
