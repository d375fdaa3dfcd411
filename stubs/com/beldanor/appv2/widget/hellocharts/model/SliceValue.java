package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's pie slice: its value, colour and label.
 */
public class SliceValue {
    private float value;
    private int color;
    private String label;

    public SliceValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public SliceValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }
}
