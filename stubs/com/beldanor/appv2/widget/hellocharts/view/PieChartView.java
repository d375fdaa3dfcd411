package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendored chart library's pie chart view: hellocharts-library's PieChartView.
 */
public class PieChartView extends lecho.lib.hellocharts.view.PieChartView {
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
