package com.beldanor.appv2.widget.hellocharts.model;

import java.util.List;

/**
 * Stand-in for the vendored chart library's line chart data: hellocharts-library's LineChartData,
 * taking the app's lines.
 */
public class LineChartData extends lecho.lib.hellocharts.model.LineChartData {
    public LineChartData(List<Line> lines) {
        super((List) lines);
    }
}
