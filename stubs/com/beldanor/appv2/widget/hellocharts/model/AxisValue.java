package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's axis value: a position on the axis and its label.
 */
public class AxisValue {
    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
