/*
 * One row of a ranking: the building it refers to, its average price and the ranked figure, with
 * no logic beyond the accessors.
 */
package com.beldanor.appv2.model;

/**
 * A building in a deal/offer ranking; statObj is the ranked value as shown (e.g. "12%").
 */
public class DealOfferRanking {
    private Long buildingId;     //楼盘编号
    private String buildingName; //楼盘名称
    private Long averagePrice;   //均价
    /**
     * statObj is preformatted text, so it is shown as received and cannot be sorted or compared
     * numerically without parsing.
     */
    private String statObj;      //排名指标

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public Long getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(Long averagePrice) {
        this.averagePrice = averagePrice;
    }

    public String getStatObj() {
        return statObj;
    }

    public void setStatObj(String statObj) {
        this.statObj = statObj;
    }
}
