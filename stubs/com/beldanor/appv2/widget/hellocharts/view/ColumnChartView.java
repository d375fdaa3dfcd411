package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendored chart library's column chart view: hellocharts-library's ColumnChartView.
 */
public class ColumnChartView extends lecho.lib.hellocharts.view.ColumnChartView {
    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
