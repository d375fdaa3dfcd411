package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.beldanor.appv2.widget.hellocharts.model.LineChartData;

/**
 * Stand-in for the vendored chart library's line chart view: keeps the data it is given.
 */
public class LineChartView extends BaseChartView {
    private LineChartData data;

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        invalidate();
    }

    public LineChartData getLineChartData() {
        return data;
    }
}
