package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's initializer: the map renderer is not rebuilt here, so there
 * is nothing to load.
 */
public class SDKInitializer {
    /**
     * Empty here; the SDK's initializer sets up its map engine.
     */
    public static void initialize(Context ctx) {
    }
}
