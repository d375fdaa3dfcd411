package com.beldanor.appv2.widget.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;

import com.beldanor.appv2.widget.hellocharts.model.PieChartData;

/**
 * Stand-in for the vendored chart library's pie chart view: keeps the data it is given and the
 * share of the view the pie's outer radius takes.
 */
public class PieChartView extends BaseChartView {
    private PieChartData data;
    private float circleFillRatio = 1f;

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieChartData(PieChartData data) {
        this.data = data;
        invalidate();
    }

    public PieChartData getPieChartData() {
        return data;
    }

    public void setCircleFillRatio(float circleFillRatio) {
        this.circleFillRatio = circleFillRatio;
        invalidate();
    }
}
