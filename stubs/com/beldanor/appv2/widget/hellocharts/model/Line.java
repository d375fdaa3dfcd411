package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's line: its points and its style (stroke width and
 * point radius in dp). The setLable* setters are the app's altered copy's own: the label type
 * ("string" shows each point's label text), the label text colour and the label box's paint style.
 */
public class Line {
    private List<PointValue> values;
    private int color;
    boolean cubic;
    boolean hasLabels;
    boolean hasLabelsOnlyForSelected;
    boolean hasLines = true;
    boolean hasPoints = true;
    int strokeWidth = 3;
    int pointRadius = 6;
    String lableType;
    int lableTextColor;
    Paint.Style lableBackgroundPaintStyle;

    public Line(List<PointValue> values) {
        this.values = values == null ? new ArrayList<PointValue>() : values;
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public Line setLableType(String lableType) {
        this.lableType = lableType;
        return this;
    }

    public Line setLableTextColor(int lableTextColor) {
        this.lableTextColor = lableTextColor;
        return this;
    }

    public Line setLableBackgroundPaintStyle(Paint.Style style) {
        this.lableBackgroundPaintStyle = style;
        return this;
    }
}
