package com.baidu.mapapi.map;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's overlay: something put on the map, with the extra data its
 * options carried.
 */
public class Overlay {
    private final Bundle extraInfo;

    Overlay(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * @return the bundle given to the options' extraInfo, or null
     */
    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
