package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's polyline overlay (the app adds none; its click listener names
 * the type).
 */
public class Polyline extends Overlay {
    Polyline() {
        super(null);
    }
}
