package com.beldanor.appv2.widget.hellocharts.model;

import java.util.List;

/**
 * Stand-in for the vendored chart library's column chart data: hellocharts-library's
 * ColumnChartData, taking the app's columns.
 */
public class ColumnChartData extends lecho.lib.hellocharts.model.ColumnChartData {
    public ColumnChartData(List<Column> columns) {
        super((List) columns);
    }
}
