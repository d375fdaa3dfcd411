package com.beldanor.appv2.widget.hellocharts.model;

/**
 * Stand-in for the vendored chart library's line point: hellocharts-library's PointValue. The app's
 * altered copy also takes where the label sits ("top" or "bottom"); the library has no such
 * setting, so it is taken and has no effect.
 */
public class PointValue extends lecho.lib.hellocharts.model.PointValue {
    public PointValue(float x, float y) {
        super(x, y);
    }

    public PointValue setLabelLocation(String labelLocation) {
        return this;
    }
}
