package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.beldanor.appv2.widget.hellocharts.model.ColumnChartData;

/**
 * Stand-in for the vendored chart library's column chart view: keeps the data it is given.
 */
public class ColumnChartView extends BaseChartView {
    private ColumnChartData data;

    public ColumnChartView(Context context) {
        super(context);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        invalidate();
    }

    public ColumnChartData getColumnChartData() {
        return data;
    }
}
