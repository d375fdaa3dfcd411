package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's map status change: a new centre and/or a new zoom level (null
 * keeps the current one).
 */
public class MapStatusUpdate {
    final LatLng target;
    final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
