/*
 * Carries one deal row of a building as plain settable fields; the deal date stays text, so
 * nothing here parses or checks it.
 */
package com.beldanor.appv2.model;

/**
 * One past deal of a building.
 */
public class HouseDealRecord {
    private String rooms;     //户型
    private Double houseArea; //面积(平)
    /**
     * sumPrice is in 万 yuan and houseArea in square metres, so the price per metre is
     * sumPrice*10000/houseArea: 150 over 75 gives 20000.
     */
    private Double sumPrice;  //成交价(万)
    private String dealDate;  //成交日期

    public String getRooms() {
        return rooms;
    }

    public void setRooms(String rooms) {
        this.rooms = rooms;
    }

    public Double getHouseArea() {
        return houseArea;
    }

    public void setHouseArea(Double houseArea) {
        this.houseArea = houseArea;
    }

    public Double getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(Double sumPrice) {
        this.sumPrice = sumPrice;
    }

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }
}
