/*
 * One point in a building statistics series, holding a date label, a count, an average price, a
 * time base and a quantity. It is a serializable bean whose accessors only store and return
 * values.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

public class BuildingStatisticBO implements Serializable {

	private String dealDate;    //成交日期

    private Long dealCount;  //日成交量/周成交量

    /**
     * Double, unlike the Long prices in BuildingBigDataBO, so fractional averages survive here.
     */
    private Double dealPrice; //日成交均价/周成交均价/月成交均价

    private String timeBase; //时间基准

    /**
     * A Float quantity, separate from the Long dealCount; the two are never reconciled.
     */
    private Float qty;//销售量 栋，套

    public String getDealDate() {
        return dealDate;
    }

    public void setDealDate(String dealDate) {
        this.dealDate = dealDate;
    }

    public Long getDealCount() {
        return dealCount;
    }

    public void setDealCount(Long dealCount) {
        this.dealCount = dealCount;
    }

    public Double getDealPrice() {
        return dealPrice;
    }

    public void setDealPrice(Double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public String getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(String timeBase) {
        this.timeBase = timeBase;
    }

    public Float getQty() {
        return qty;
    }

    public void setQty(Float qty) {
        this.qty = qty;
    }
}
