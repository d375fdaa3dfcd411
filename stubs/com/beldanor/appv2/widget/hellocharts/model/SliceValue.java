package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's pie slice: hellocharts-library's SliceValue.
 */
public class SliceValue extends lecho.lib.hellocharts.model.SliceValue {
    public SliceValue(float value, int color) {
        super(value, color);
    }
}
