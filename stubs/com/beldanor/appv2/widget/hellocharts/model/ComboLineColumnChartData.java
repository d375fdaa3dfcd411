package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's combined line-and-column chart data:
 * hellocharts-library's ComboLineColumnChartData. The app only declares a field of this type.
 */
public class ComboLineColumnChartData extends lecho.lib.hellocharts.model.ComboLineColumnChartData {
}
