/*
 * Turns dp sizes into pixel counts using the density of the current display.
 */
package com.beldanor.appv2.utils;

import android.content.Context;

/**
 * Unit conversions for sizes set in code.
 */
public class FontUtils {

    /**
     * Converts density-independent pixels to pixels on this screen, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5f makes the cast round rather than truncate: 10dp at density 2.75 gives 27.5 +
        // 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
