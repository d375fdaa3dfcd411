package com.beldanor.appv2.widget.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's line chart data: the lines, plus the axes.
 */
public class LineChartData extends BaseChartData {
    private List<Line> lines;

    public LineChartData(List<Line> lines) {
        this.lines = lines == null ? new ArrayList<Line>() : lines;
    }

    public List<Line> getLines() {
        return lines;
    }
}
