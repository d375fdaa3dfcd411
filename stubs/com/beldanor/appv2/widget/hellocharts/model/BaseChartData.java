package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.Typeface;

/**
 * Stand-in for the vendored chart library's common chart data: the bottom and left axes and the
 * style of the value labels.
 */
public abstract class BaseChartData {
    private Axis axisXBottom;
    private Axis axisYLeft;
    int valueLabelTextColor;
    int valueLabelTextSize = 12;
    Typeface valueLabelTypeface;

    public void setAxisXBottom(Axis axisXBottom) {
        this.axisXBottom = axisXBottom;
    }

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisYLeft(Axis axisYLeft) {
        this.axisYLeft = axisYLeft;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setValueLabelsTextColor(int color) {
        this.valueLabelTextColor = color;
    }

    public void setValueLabelTextSize(int textSize) {
        this.valueLabelTextSize = textSize;
    }

    public void setValueLabelTypeface(Typeface typeface) {
        this.valueLabelTypeface = typeface;
    }
}
