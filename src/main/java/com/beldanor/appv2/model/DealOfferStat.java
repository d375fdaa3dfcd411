/*
 * A stored deal and listing statistic for one date over a span of statDays. It holds totals,
 * quantities and average prices for deals and offers, plus the max, mid and min building for each
 * side. Each of those six entries is an id, name and price triple. This serializable bean only
 * stores and returns values; nothing here derives averages from totals or checks that max, mid and
 * min are ordered. Every field is a boxed type, so any may be null.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class DealOfferStat implements Serializable{
	
	private Long id;
	/**
	 * java.sql.Timestamp is mutable, and getDate returns the stored instance, so changing it from
	 * outside changes this record.
	 */
	private Timestamp date;
	/**
	 * An Integer count of days covered, so code that unboxes it must handle null.
	 */
	private Integer statDays;               //日 or 周
	private Integer dealQty;                //成交套数
	/**
	 * The amount, quantity and average are set separately. For example, dealAmount 1000 with
	 * dealQty 4 does not force dealAvgPrice to 250.
	 */
	private Long dealAmount;              //成交总额
	private Long dealAvgPrice;            //成交均价
	private Integer offerQty;               //挂牌套数
	private Long offerAmount;             //挂牌总额
	private Long offerAvgPrice;           //挂牌均价
	//成交价top3
	private Long midDealBuildingId;
	private String midDealBuildingName;
	private Long midDealPrice;
	
	/**
	 * The max entry has the same id, name and price shape; nothing checks its price against the
	 * mid or min price.
	 */
	private Long maxDealBuildingId;
	private String maxDealBuildingName;
	private Long maxDealPrice;

	/**
	 * The min entry follows the same triple pattern and is equally unchecked.
	 */
	private Long minDealBuildingId;
	
	private String minDealBuildingName;
	private Long minDealPrice;
	
	//挂牌Top3
	private Long midOfferBuildingId;
	private String midOfferBuildingName;
	private Long midOfferPrice;
	
	/**
	 * Nothing compares maxOfferPrice with maxDealPrice or with offerAvgPrice.
	 */
	private Long maxOfferBuildingId;
	private String maxOfferBuildingName;
	private Long maxOfferPrice;

	/**
	 * The last of the six triples; a null id here can sit beside a non-null name.
	 */
	private Long minOfferBuildingId;
	
	private String minOfferBuildingName;
	private Long minOfferPrice;
	
	/**
	 * The id is settable like any field, so this class does not guard its identity.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public Integer getStatDays() {
		return statDays;
	}

	public void setStatDays(Integer statDays) {
		this.statDays = statDays;
	}

	public Integer getDealQty() {
		return dealQty;
	}

	public void setDealQty(Integer dealQty) {
		this.dealQty = dealQty;
	}

	public Long getDealAmount() {
		return dealAmount;
	}

	public void setDealAmount(Long dealAmount) {
		this.dealAmount = dealAmount;
	}

	public Long getDealAvgPrice() {
		return dealAvgPrice;
	}

	public void setDealAvgPrice(Long dealAvgPrice) {
		this.dealAvgPrice = dealAvgPrice;
	}

	public Integer getOfferQty() {
		return offerQty;
	}

	public void setOfferQty(Integer offerQty) {
		this.offerQty = offerQty;
	}

	public Long getOfferAmount() {
		return offerAmount;
	}

	public void setOfferAmount(Long offerAmount) {
		this.offerAmount = offerAmount;
	}

	public Long getOfferAvgPrice() {
		return offerAvgPrice;
	}

	public void setOfferAvgPrice(Long offerAvgPrice) {
		this.offerAvgPrice = offerAvgPrice;
	}

	/**
	 * The accessors run min, max, then mid, unlike the field order; order has no effect in Java,
	 * so new pairs can go anywhere.
	 */
	public Long getMinDealBuildingId() {
		return minDealBuildingId;
	}

	public void setMinDealBuildingId(Long minDealBuildingId) {
		this.minDealBuildingId = minDealBuildingId;
	}

	public String getMinDealBuildingName() {
		return minDealBuildingName;
	}

	public void setMinDealBuildingName(String minDealBuildingName) {
		this.minDealBuildingName = minDealBuildingName;
	}

	public Long getMinDealPrice() {
		return minDealPrice;
	}

	public void setMinDealPrice(Long minDealPrice) {
		this.minDealPrice = minDealPrice;
	}

	public Long getMaxDealBuildingId() {
		return maxDealBuildingId;
	}

	public void setMaxDealBuildingId(Long maxDealBuildingId) {
		this.maxDealBuildingId = maxDealBuildingId;
	}

	public String getMaxDealBuildingName() {
		return maxDealBuildingName;
	}

	public void setMaxDealBuildingName(String maxDealBuildingName) {
		this.maxDealBuildingName = maxDealBuildingName;
	}

	public Long getMaxDealPrice() {
		return maxDealPrice;
	}

	public void setMaxDealPrice(Long maxDealPrice) {
		this.maxDealPrice = maxDealPrice;
	}


	/**
	 * The offer accessors mirror the deal accessors one for one, so a new triple needs six methods
	 * to match.
	 */
	public Long getMinOfferBuildingId() {
		return minOfferBuildingId;
	}

	public void setMinOfferBuildingId(Long minOfferBuildingId) {
		this.minOfferBuildingId = minOfferBuildingId;
	}

	public String getMinOfferBuildingName() {
		return minOfferBuildingName;
	}

	public void setMinOfferBuildingName(String minOfferBuildingName) {
		this.minOfferBuildingName = minOfferBuildingName;
	}

	public Long getMinOfferPrice() {
		return minOfferPrice;
	}

	public void setMinOfferPrice(Long minOfferPrice) {
		this.minOfferPrice = minOfferPrice;
	}

	public Long getMaxOfferBuildingId() {
		return maxOfferBuildingId;
	}

	public void setMaxOfferBuildingId(Long maxOfferBuildingId) {
		this.maxOfferBuildingId = maxOfferBuildingId;
	}

	public String getMaxOfferBuildingName() {
		return maxOfferBuildingName;
	}

	public void setMaxOfferBuildingName(String maxOfferBuildingName) {
		this.maxOfferBuildingName = maxOfferBuildingName;
	}

	public Long getMaxOfferPrice() {
		return maxOfferPrice;
	}

	public void setMaxOfferPrice(Long maxOfferPrice) {
		this.maxOfferPrice = maxOfferPrice;
	}

	/**
	 * The mid deal accessors come after the offer ones but behave the same: a plain store and
	 * return.
	 */
	public Long getMidDealBuildingId() {
		return midDealBuildingId;
	}

	public void setMidDealBuildingId(Long midDealBuildingId) {
		this.midDealBuildingId = midDealBuildingId;
	}

	public String getMidDealBuildingName() {
		return midDealBuildingName;
	}

	public void setMidDealBuildingName(String midDealBuildingName) {
		this.midDealBuildingName = midDealBuildingName;
	}

	public Long getMidDealPrice() {
		return midDealPrice;
	}

	public void setMidDealPrice(Long midDealPrice) {
		this.midDealPrice = midDealPrice;
	}

	/**
	 * The mid offer accessors close the class and complete the six triples.
	 */
	public Long getMidOfferBuildingId() {
		return midOfferBuildingId;
	}

	public void setMidOfferBuildingId(Long midOfferBuildingId) {
		this.midOfferBuildingId = midOfferBuildingId;
	}

	public String getMidOfferBuildingName() {
		return midOfferBuildingName;
	}

	public void setMidOfferBuildingName(String midOfferBuildingName) {
		this.midOfferBuildingName = midOfferBuildingName;
	}

	public Long getMidOfferPrice() {
		return midOfferPrice;
	}

	public void setMidOfferPrice(Long midOfferPrice) {
		this.midOfferPrice = midOfferPrice;
	}


}
