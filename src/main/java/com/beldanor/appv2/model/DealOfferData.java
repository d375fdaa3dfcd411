/*
 * Monthly deal and listing figures for one month as primitive ints. getValues packs six of them
 * into a fixed-order array.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

public class DealOfferData implements Serializable {

	private String month;
	private int dealQty;
	private int dealAvgPrice;
	private int dealQtyIncrease;
	
	private int offerQty;
	private int offerAvgPrice;
	private int offerQtyIncrease;
	
	/**
	 * The only constructor takes all seven values. Without a no-argument constructor, frameworks
	 * that instantiate beans reflectively cannot create this class.
	 */
	public DealOfferData(String month, int dealQty, int dealAvgPrice, int dealQtyIncrease, int offerQty,
						 int offerAvgPrice, int offerQtyIncrease) {
		this.month = month;
		this.dealQty = dealQty;
		this.dealAvgPrice = dealAvgPrice;
		this.dealQtyIncrease = dealQtyIncrease;
		this.offerQty = offerQty;
		this.offerAvgPrice = offerAvgPrice;
		this.offerQtyIncrease = offerQtyIncrease;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public int getDealQty() {
		return dealQty;
	}

	public void setDealQty(int dealQty) {
		this.dealQty = dealQty;
	}

	public int getDealAvgPrice() {
		return dealAvgPrice;
	}

	public void setDealAvgPrice(int dealAvgPrice) {
		this.dealAvgPrice = dealAvgPrice;
	}

	public int getDealQtyIncrease() {
		return dealQtyIncrease;
	}

	public void setDealQtyIncrease(int dealQtyIncrease) {
		this.dealQtyIncrease = dealQtyIncrease;
	}

	public int getOfferQty() {
		return offerQty;
	}

	public void setOfferQty(int offerQty) {
		this.offerQty = offerQty;
	}

	public int getOfferAvgPrice() {
		return offerAvgPrice;
	}

	public void setOfferAvgPrice(int offerAvgPrice) {
		this.offerAvgPrice = offerAvgPrice;
	}

	public int getOfferQtyIncrease() {
		return offerQtyIncrease;
	}

	public void setOfferQtyIncrease(int offerQtyIncrease) {
		this.offerQtyIncrease = offerQtyIncrease;
	}
	
	/**
	 * The order is offer then deal, for increase, then quantity, then average price. For example,
	 * new DealOfferData("m", 10, 200, 3, 20, 210, 5) gives [5, 3, 20, 10, 210, 200]. The month is
	 * not included, and each call returns a new array.
	 */
	public int[] getValues(){
		int[] values = new int[6];
		values[0] = offerQtyIncrease;
		values[1] = dealQtyIncrease;
		values[2] = offerQty;
		values[3] = dealQty;
		values[4] = offerAvgPrice;
		values[5] = dealAvgPrice;
		return values;
	}
}
