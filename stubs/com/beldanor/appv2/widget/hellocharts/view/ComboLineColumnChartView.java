package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the vendored chart library's combined line-and-column chart view:
 * hellocharts-library's ComboLineColumnChartView. The app only declares a field of this type.
 */
public class ComboLineColumnChartView extends lecho.lib.hellocharts.view.ComboLineColumnChartView {
    public ComboLineColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
