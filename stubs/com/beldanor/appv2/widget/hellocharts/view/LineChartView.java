package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendored chart library's line chart view: hellocharts-library's LineChartView.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {
    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
