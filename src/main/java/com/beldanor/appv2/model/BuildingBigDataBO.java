/*
 * Holds one building-market summary as serializable state. It carries headline deal figures for a
 * period, then the buildings that lead in deal count, listing count, price rise and price fall,
 * and three chart series of BuildingStatisticBO points. Each field is private and has a getter and
 * setter that store and return the value unchanged. Nothing is computed, validated or defaulted,
 * so any field stays null until a caller sets it. Ratios and rates are Strings, so their format is
 * whatever the producer wrote.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * There is no serialVersionUID, so the JVM derives one from the class shape. Adding, removing or
 * retyping a field changes that value and stops older serialized copies from being read.
 */
public class BuildingBigDataBO implements Serializable{

	private String dealDate;    //成交日期

    /**
     * Counts and prices are boxed Longs, so callers must handle null before unboxing or doing
     * arithmetic.
     */
    private Long dealQty;//成交套数

    private Long avgPrice;//本月成交均价

    /**
     * Kept as text rather than a number, so this class does no parsing or rounding of the ratio.
     */
    private String offerRate;//挂卖比

    private String dealUpOrDown;//日涨跌

    private Long dealPrice;//本月成交价

    private String offerRaiseFallRatio;//挂牌涨幅

    private String dealOfferAvgPriceRatio; //成交均价和挂牌均价比：

    //成交量最多的楼栋
    private String mostDealUnit;

    /**
     * Paired with mostDealUnit, but the two are set separately, so nothing keeps the name and the
     * count in step.
     */
    private Long mostDealUnitQty;

    //挂牌量最多的楼栋

    private String mostOfferUnit;

    /**
     * Paired with mostOfferUnit in the same way: set separately, so not checked against it.
     */
    private Long mostOfferUnitQty;

    //成交价上涨最多的楼栋

    private String mostDealPriceUpUnit;

    /**
     * The rate for mostDealPriceUpUnit, stored as text like the other ratios.
     */
    private String mostDealPriceUpUnitRate;

    //成交价下跌最多的楼栋

    private String mostDealPriceDownUnit;

    /**
     * The rate for mostDealPriceDownUnit; the sign or direction is whatever the producer put in
     * the string.
     */
    private String mostDealPriceDownUnitRate;

    /**
     * The three lists hold BuildingStatisticBO points in the order the caller built them; no
     * sorting happens here.
     */
    private List<BuildingStatisticBO> monthDealQtyList;

    private List<BuildingStatisticBO> monthDealPriceList;

    /**
     * Serializing this object also serializes these lists, so the list implementation used must
     * itself be Serializable.
     */
    private List<BuildingStatisticBO> yearSalesCircleList;

	public String getDealDate() {
		return dealDate;
	}

	public void setDealDate(String dealDate) {
		this.dealDate = dealDate;
	}

	public Long getDealQty() {
		return dealQty;
	}

	public void setDealQty(Long dealQty) {
		this.dealQty = dealQty;
	}

	public Long getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(Long avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getOfferRate() {
		return offerRate;
	}

	public void setOfferRate(String offerRate) {
		this.offerRate = offerRate;
	}

	public String getDealUpOrDown() {
		return dealUpOrDown;
	}

	public void setDealUpOrDown(String dealUpOrDown) {
		this.dealUpOrDown = dealUpOrDown;
	}

	public Long getDealPrice() {
		return dealPrice;
	}

	public void setDealPrice(Long dealPrice) {
		this.dealPrice = dealPrice;
	}

	public String getOfferRaiseFallRatio() {
		return offerRaiseFallRatio;
	}

	public void setOfferRaiseFallRatio(String offerRaiseFallRatio) {
		this.offerRaiseFallRatio = offerRaiseFallRatio;
	}

	public String getDealOfferAvgPriceRatio() {
		return dealOfferAvgPriceRatio;
	}

	public void setDealOfferAvgPriceRatio(String dealOfferAvgPriceRatio) {
		this.dealOfferAvgPriceRatio = dealOfferAvgPriceRatio;
	}

	public String getMostDealUnit() {
		return mostDealUnit;
	}

	public void setMostDealUnit(String mostDealUnit) {
		this.mostDealUnit = mostDealUnit;
	}

	public Long getMostDealUnitQty() {
		return mostDealUnitQty;
	}

	public void setMostDealUnitQty(Long mostDealUnitQty) {
		this.mostDealUnitQty = mostDealUnitQty;
	}

	public String getMostOfferUnit() {
		return mostOfferUnit;
	}

	public void setMostOfferUnit(String mostOfferUnit) {
		this.mostOfferUnit = mostOfferUnit;
	}

	public Long getMostOfferUnitQty() {
		return mostOfferUnitQty;
	}

	public void setMostOfferUnitQty(Long mostOfferUnitQty) {
		this.mostOfferUnitQty = mostOfferUnitQty;
	}

	public String getMostDealPriceUpUnit() {
		return mostDealPriceUpUnit;
	}

	public void setMostDealPriceUpUnit(String mostDealPriceUpUnit) {
		this.mostDealPriceUpUnit = mostDealPriceUpUnit;
	}

	public String getMostDealPriceUpUnitRate() {
		return mostDealPriceUpUnitRate;
	}

	public void setMostDealPriceUpUnitRate(String mostDealPriceUpUnitRate) {
		this.mostDealPriceUpUnitRate = mostDealPriceUpUnitRate;
	}

	public String getMostDealPriceDownUnit() {
		return mostDealPriceDownUnit;
	}

	public void setMostDealPriceDownUnit(String mostDealPriceDownUnit) {
		this.mostDealPriceDownUnit = mostDealPriceDownUnit;
	}

	public String getMostDealPriceDownUnitRate() {
		return mostDealPriceDownUnitRate;
	}

	public void setMostDealPriceDownUnitRate(String mostDealPriceDownUnitRate) {
		this.mostDealPriceDownUnitRate = mostDealPriceDownUnitRate;
	}

	/**
	 * Returns the stored list itself, so a caller that adds or removes points changes this
	 * object's data.
	 */
	public List<BuildingStatisticBO> getMonthDealQtyList() {
		return monthDealQtyList;
	}

	public void setMonthDealQtyList(List<BuildingStatisticBO> monthDealQtyList) {
		this.monthDealQtyList = monthDealQtyList;
	}

	public List<BuildingStatisticBO> getMonthDealPriceList() {
		return monthDealPriceList;
	}

	public void setMonthDealPriceList(List<BuildingStatisticBO> monthDealPriceList) {
		this.monthDealPriceList = monthDealPriceList;
	}

	public List<BuildingStatisticBO> getYearSalesCircleList() {
		return yearSalesCircleList;
	}

	public void setYearSalesCircleList(List<BuildingStatisticBO> yearSalesCircleList) {
		this.yearSalesCircleList = yearSalesCircleList;
	}
    
    

    



}
