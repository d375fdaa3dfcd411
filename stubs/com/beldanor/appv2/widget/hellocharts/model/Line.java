package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.Paint;

import java.util.List;

/**
 * Stand-in for the vendored chart library's line: hellocharts-library's Line, taking the app's
 * points. The setLable* setters are the app's altered copy's own: the label type ("string" shows
 * each point's label text, which the library does once the line has labels), and the label text
 * colour and the label box's paint style, which the library has no per-line setting for, so
 * they are taken and have no effect.
 */
public class Line extends lecho.lib.hellocharts.model.Line {
    public Line(List<PointValue> values) {
        super((List) values);
    }

    @Override
    public Line setColor(int color) {
        super.setColor(color);
        return this;
    }

    public Line setLableType(String labelType) {
        setHasLabels(true);
        return this;
    }

    public Line setLableTextColor(int labelTextColor) {
        return this;
    }

    public Line setLableBackgroundPaintStyle(Paint.Style style) {
        return this;
    }
}
