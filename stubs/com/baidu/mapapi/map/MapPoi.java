package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's point of interest that a tap on the map's own labels hands to
 * OnMapClickListener.onMapPoiClick (the callers read nothing from it).
 */
public class MapPoi {
}
