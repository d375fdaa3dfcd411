/*
 * Holds a shop's identity, address and map position as a plain bean with no validation. The
 * coordinates are boxed Doubles, so a shop without a position carries nulls, and unboxing them
 * without a check throws NullPointerException.
 */
package com.beldanor.appv2.model;

/**
 * An estate agency's shop on the map.
 */
public class AgencyShop {
    private Long id;
    private String name;      //名称
    private String address;   //地址
    private Double lantitude; //纬度
    private Double longitude; //经度

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLantitude() {
        return lantitude;
    }

    public void setLantitude(Double lantitude) {
        this.lantitude = lantitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
