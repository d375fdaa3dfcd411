package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's marker overlay: an icon at a point.
 */
public class Marker extends Overlay {
    private final LatLng position;

    Marker(MarkerOptions options) {
        super(options.extraInfo);
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }
}
