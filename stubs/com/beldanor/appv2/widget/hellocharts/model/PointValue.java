package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's line point: x, y, an optional label text and where
 * the label sits relative to the point ("top" or "bottom", as the app's altered copy takes it).
 */
public class PointValue {
    private float x;
    private float y;
    private String label;
    private String labelLocation;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public PointValue setLabelLocation(String labelLocation) {
        this.labelLocation = labelLocation;
        return this;
    }

    public String getLabelLocation() {
        return labelLocation;
    }
}
