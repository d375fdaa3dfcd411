package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendored chart library's column segment: hellocharts-library's SubcolumnValue.
 * The app's altered copy takes a third argument, a picture for the segment; the library has none,
 * so it is only kept (the app always passes null).
 */
public class SubcolumnValue extends lecho.lib.hellocharts.model.SubcolumnValue {
    private Drawable picture;

    public SubcolumnValue(float value, int color, Drawable picture) {
        super(value, color);
        this.picture = picture;
    }
}
