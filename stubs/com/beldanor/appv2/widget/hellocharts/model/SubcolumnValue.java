package com.beldanor.appv2.widget.hellocharts.model;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendored chart library's column segment: its value and colour. The app's
 * altered copy takes a third argument, a picture for the segment; the app always passes null.
 */
public class SubcolumnValue {
    private float value;
    private int color;
    private Drawable picture;

    public SubcolumnValue(float value, int color, Drawable picture) {
        this.value = value;
        this.color = color;
        this.picture = picture;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
