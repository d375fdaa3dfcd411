/*
 * A plain bean for one city: its id, display name and centre coordinates.
 */
package com.beldanor.appv2.model;

/**
 * A city the server has data for, with the coordinates (bd09ll) of its centre.
 */
public class City {
    private Long id;
    private String name;
    /**
     * lat and lng are boxed Doubles holding latitude and longitude in degrees; either is null when
     * not supplied.
     */
    private Double lat;
    private Double lng;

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

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
