package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendored chart library's column segment: hellocharts-library's SubcolumnValue.
 * The app's altered copy takes a third argument, a picture for the segment; the library has none,
 * so it is taken and has no effect (the app always passes null).
 */
public class SubcolumnValue extends lecho.lib.hellocharts.model.SubcolumnValue {
    public SubcolumnValue(float value, int color, Drawable picture) {
        super(value, color);
    }
}
