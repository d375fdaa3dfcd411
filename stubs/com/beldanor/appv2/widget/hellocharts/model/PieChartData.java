package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's pie chart data: the slices (the list it is given, so
 * slices added to it later belong to the chart), the two centre texts and the label options.
 */
public class PieChartData extends BaseChartData {
    private List<SliceValue> values;
    private String centerText1;
    private String centerText2;
    int centerText1FontSize;
    int centerText2FontSize;
    Typeface centerText1Typeface;
    Typeface centerText2Typeface;
    boolean hasLabels;
    boolean hasLabelsOnlyForSelected;
    boolean hasLabelsOutside;
    boolean hasCenterCircle;

    public PieChartData(List<SliceValue> values) {
        this.values = values == null ? new ArrayList<SliceValue>() : values;
    }

    public List<SliceValue> getValues() {
        return values;
    }

    public PieChartData setCenterText1(String centerText1) {
        this.centerText1 = centerText1;
        return this;
    }

    public String getCenterText1() {
        return centerText1;
    }

    public PieChartData setCenterText2(String centerText2) {
        this.centerText2 = centerText2;
        return this;
    }

    public String getCenterText2() {
        return centerText2;
    }

    public PieChartData setCenterText1FontSize(int size) {
        this.centerText1FontSize = size;
        return this;
    }

    public PieChartData setCenterText2FontSize(int size) {
        this.centerText2FontSize = size;
        return this;
    }

    public PieChartData setCenterText1Typeface(Typeface typeface) {
        this.centerText1Typeface = typeface;
        return this;
    }

    public PieChartData setCenterText2Typeface(Typeface typeface) {
        this.centerText2Typeface = typeface;
        return this;
    }

    public PieChartData setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public PieChartData setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public PieChartData setHasLabelsOutside(boolean hasLabelsOutside) {
        this.hasLabelsOutside = hasLabelsOutside;
        return this;
    }

    public boolean hasLabelsOutside() {
        return hasLabelsOutside;
    }

    public PieChartData setHasCenterCircle(boolean hasCenterCircle) {
        this.hasCenterCircle = hasCenterCircle;
        return this;
    }
}
