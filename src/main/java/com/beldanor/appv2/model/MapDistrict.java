/*
 * Carries one district for the map: a name, its position and a count of buildings, all as settable
 * fields.
 */
package com.beldanor.appv2.model;

/**
 * A district marker of the map; lat and lng are sent as text.
 */
public class MapDistrict {
    private String name;           //名称
    /**
     * Coordinates are text, so placing a marker needs Double.parseDouble, which throws
     * NumberFormatException on text that is not a number and NullPointerException on null.
     */
    private String lat;            //纬度
    private String lng;            //经度
    private Integer totalBuilding; //楼盘数

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public Integer getTotalBuilding() {
        return totalBuilding;
    }

    public void setTotalBuilding(Integer totalBuilding) {
        this.totalBuilding = totalBuilding;
    }
}
