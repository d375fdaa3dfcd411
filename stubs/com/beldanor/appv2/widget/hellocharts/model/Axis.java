package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendored chart library's axis: keeps its labelled values and its style
 * (text size in sp, label width in characters, grid lines, tilted labels, typeface).
 */
public class Axis {
    private List<AxisValue> values = new ArrayList<>();
    boolean hasLines;
    boolean hasTiltedLabels;
    int textSize = 12;
    int maxLabelChars = 3;
    Typeface typeface;

    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Axis setHasTiltedLabels(boolean hasTiltedLabels) {
        this.hasTiltedLabels = hasTiltedLabels;
        return this;
    }

    public Axis setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }

    public Axis setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }
}
