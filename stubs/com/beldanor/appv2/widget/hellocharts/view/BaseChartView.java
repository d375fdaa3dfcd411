package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vendored chart library's common chart view: a plain View that layouts can
 * hold, keeping the touch options it is given. It draws nothing.
 */
public abstract class BaseChartView extends View {
    private boolean zoomEnabled = true;
    private boolean valueSelectionEnabled;

    public BaseChartView(Context context) {
        super(context);
    }

    public BaseChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setValueSelectionEnabled(boolean valueSelectionEnabled) {
        this.valueSelectionEnabled = valueSelectionEnabled;
    }

    public boolean isValueSelectionEnabled() {
        return valueSelectionEnabled;
    }
}
