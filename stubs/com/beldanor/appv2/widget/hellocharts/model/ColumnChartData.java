package com.beldanor.appv2.widget.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's column chart data: the columns, the share of each
 * slot a column fills, plus the axes.
 */
public class ColumnChartData extends BaseChartData {
    private List<Column> columns;
    float fillRatio = 0.75f;

    public ColumnChartData(List<Column> columns) {
        this.columns = columns == null ? new ArrayList<Column>() : columns;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public ColumnChartData setFillRatio(float fillRatio) {
        this.fillRatio = fillRatio;
        return this;
    }
}
