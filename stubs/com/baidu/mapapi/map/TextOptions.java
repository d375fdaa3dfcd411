package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's text label description.
 */
public class TextOptions extends OverlayOptions {
    Typeface typeface;
    int fontColor;
    int bgColor;
    LatLng position;
    String text;
    int fontSize;

    public TextOptions typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    @Override
    Overlay newOverlay() {
        // The label becomes a plain Overlay with no extra data, unlike the Baidu SDK, which
        // returns a Text overlay.
        return new Overlay(null);
    }
}
