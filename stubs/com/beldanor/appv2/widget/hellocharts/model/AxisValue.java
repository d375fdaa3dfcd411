package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's axis value: hellocharts-library's AxisValue.
 */
public class AxisValue extends lecho.lib.hellocharts.model.AxisValue {
    public AxisValue(float value) {
        super(value);
    }
}
