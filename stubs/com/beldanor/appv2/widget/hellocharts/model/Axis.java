package com.beldanor.appv2.widget.hellocharts.model;

import java.util.List;

/**
 * Stand-in for the vendored chart library's axis: hellocharts-library's Axis, taking the app's
 * axis values.
 */
public class Axis extends lecho.lib.hellocharts.model.Axis {
    @Override
    public Axis setValues(List values) {
        super.setValues(values);
        return this;
    }

    @Override
    public Axis setHasLines(boolean hasLines) {
        super.setHasLines(hasLines);
        return this;
    }
}
