package com.beldanor.appv2.widget.sdlv;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vendored slide list's menu button: a text button of a given width, on the
 * row's left or right side, made with MenuItem.Builder.
 */
public class MenuItem {
    /** Button on the left; the row slides right to show it. */
    public static final int DIRECTION_LEFT = 1;
    /** Button on the right; the row slides left to show it. */
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final Drawable background;
    final String text;
    final int textColor;
    final int textSize;
    final int direction;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        text = builder.text;
        textColor = builder.textColor;
        textSize = builder.textSize;
        direction = builder.direction;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private String text = "";
        private int textColor = Color.BLACK;
        private int textSize = 14;
        private int direction = DIRECTION_RIGHT;

        /** Width in pixels. */
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Size in sp. */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /** DIRECTION_LEFT or DIRECTION_RIGHT. */
        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
