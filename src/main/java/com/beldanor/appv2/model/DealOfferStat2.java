/*
 * Holds one snapshot of deal and offer figures. For each side it keeps an average price, an amount
 * and a quantity, plus three price points (highest, mid, lowest), each with a unit and an area.
 * Every field is a boxed type, so each reads as null until it is set. Only the six area getters
 * guard against null: they return 0 for it, and otherwise return an Integer truncated from the
 * stored Float. An area written and then read back therefore loses its fraction.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets Java serialization write the whole object, and every field type
 * here is serializable too. No serialVersionUID is declared, so the JVM derives one from the
 * class's shape. Adding, removing or retyping a field changes that value, and bytes written before
 * the change will then fail to read back.
 */
public class DealOfferStat2 implements Serializable {
    /**
     * The averages and amounts are Long, so a value that was never set reads as null rather than
     * 0.
     */
    private Long dealAvgPrice;
    private Long offerAvgPrice;
    private Long dealAmount;
    private Long offerAmount;
    /**
     * The counts are Integer, separate from the Long amounts above. Unboxing an unset count into
     * an int throws NullPointerException.
     */
    private Integer dealQty;
    private Integer offerQty;

    /**
     * Each price point is a triple of price, unit and area. Nothing here checks that highest is at
     * least mid, or that mid is at least lowest.
     */
    private Long highestDealPrice;
    private Integer highestDealPriceUnit;
    /**
     * The area is stored as a Float, but its getter exposes an Integer, so the read and write
     * types of this property differ.
     */
    private Float highestDealPriceArea;
    private Long midDealPrice;
    private Integer midDealPriceUnit;
    private Float midDealPriceArea;
    private Long lowestDealPrice;
    private Integer lowestDealPriceUnit;
    private Float lowestDealPriceArea;

    /**
     * The offer triples mirror the deal triples field for field and follow the same null and
     * truncation rules.
     */
    private Long highestOfferPrice;
    private Integer highestOfferPriceUnit;
    private Float highestOfferPriceArea;
    private Long midOfferPrice;
    private Integer midOfferPriceUnit;
    private Float midOfferPriceArea;
    private Long lowestOfferPrice;
    private Integer lowestOfferPriceUnit;
    private Float lowestOfferPriceArea;

    public Long getDealAvgPrice() {
        return dealAvgPrice;
    }

    public void setDealAvgPrice(Long dealAvgPrice) {
        this.dealAvgPrice = dealAvgPrice;
    }

    public Long getOfferAvgPrice() {
        return offerAvgPrice;
    }

    public void setOfferAvgPrice(Long offerAvgPrice) {
        this.offerAvgPrice = offerAvgPrice;
    }

    public Long getDealAmount() {
        return dealAmount;
    }

    public void setDealAmount(Long dealAmount) {
        this.dealAmount = dealAmount;
    }

    public Long getOfferAmount() {
        return offerAmount;
    }

    public void setOfferAmount(Long offerAmount) {
        this.offerAmount = offerAmount;
    }

    public Integer getDealQty() {
        return dealQty;
    }

    public void setDealQty(Integer dealQty) {
        this.dealQty = dealQty;
    }

    public Integer getOfferQty() {
        return offerQty;
    }

    public void setOfferQty(Integer offerQty) {
        this.offerQty = offerQty;
    }

    public Long getHighestDealPrice() {
        return highestDealPrice;
    }

    public void setHighestDealPrice(Long highestDealPrice) {
        this.highestDealPrice = highestDealPrice;
    }

    public Integer getHighestDealPriceUnit() {
        return highestDealPriceUnit;
    }

    public void setHighestDealPriceUnit(Integer highestDealPriceUnit) {
        this.highestDealPriceUnit = highestDealPriceUnit;
    }

    /**
     * Float.intValue truncates toward zero. For example, 89.7f reads as 89, -1.5f reads as -1, and
     * NaN reads as 0. A null area also reads as 0, so a caller cannot tell an unset area from a
     * zero one.
     */
    public Integer getHighestDealPriceArea() {
        return highestDealPriceArea == null ? 0 : highestDealPriceArea.intValue();
    }

    /**
     * The value is stored as given, so 120.25f set here still reads back through the getter as
     * 120.
     */
    public void setHighestDealPriceArea(Float highestDealPriceArea) {
        this.highestDealPriceArea = highestDealPriceArea;
    }

    public Long getMidDealPrice() {
        return midDealPrice;
    }

    public void setMidDealPrice(Long midDealPrice) {
        this.midDealPrice = midDealPrice;
    }

    public Integer getMidDealPriceUnit() {
        return midDealPriceUnit;
    }

    public void setMidDealPriceUnit(Integer midDealPriceUnit) {
        this.midDealPriceUnit = midDealPriceUnit;
    }

    /**
     * Same rule as getHighestDealPriceArea: null becomes 0 and any fraction is dropped, so 45.9f
     * reads as 45.
     */
    public Integer getMidDealPriceArea() {
        return midDealPriceArea == null ? 0 : midDealPriceArea.intValue();
    }

    public void setMidDealPriceArea(Float midDealPriceArea) {
        this.midDealPriceArea = midDealPriceArea;
    }

    public Long getLowestDealPrice() {
        return lowestDealPrice;
    }

    public void setLowestDealPrice(Long lowestDealPrice) {
        this.lowestDealPrice = lowestDealPrice;
    }

    public Integer getLowestDealPriceUnit() {
        return lowestDealPriceUnit;
    }

    public void setLowestDealPriceUnit(Integer lowestDealPriceUnit) {
        this.lowestDealPriceUnit = lowestDealPriceUnit;
    }

    /**
     * Same rule as the other area getters: null becomes 0 and the value is truncated toward zero.
     */
    public Integer getLowestDealPriceArea() {
        return lowestDealPriceArea == null ? 0 : lowestDealPriceArea.intValue();
    }

    public void setLowestDealPriceArea(Float lowestDealPriceArea) {
        this.lowestDealPriceArea = lowestDealPriceArea;
    }

    public Long getHighestOfferPrice() {
        return highestOfferPrice;
    }

    public void setHighestOfferPrice(Long highestOfferPrice) {
        this.highestOfferPrice = highestOfferPrice;
    }

    public Integer getHighestOfferPriceUnit() {
        return highestOfferPriceUnit;
    }

    public void setHighestOfferPriceUnit(Integer highestOfferPriceUnit) {
        this.highestOfferPriceUnit = highestOfferPriceUnit;
    }

    /**
     * Same null-to-0 and truncation rule as the deal area getters: 300.5f reads as 300.
     */
    public Integer getHighestOfferPriceArea() {
        return highestOfferPriceArea == null ? 0 : highestOfferPriceArea.intValue();
    }

    public void setHighestOfferPriceArea(Float highestOfferPriceArea) {
        this.highestOfferPriceArea = highestOfferPriceArea;
    }

    public Long getMidOfferPrice() {
        return midOfferPrice;
    }

    public void setMidOfferPrice(Long midOfferPrice) {
        this.midOfferPrice = midOfferPrice;
    }

    public Integer getMidOfferPriceUnit() {
        return midOfferPriceUnit;
    }

    public void setMidOfferPriceUnit(Integer midOfferPriceUnit) {
        this.midOfferPriceUnit = midOfferPriceUnit;
    }

    /**
     * Same rule as the other area getters, so two different stored areas such as 60.1f and 60.8f
     * both read as 60.
     */
    public Integer getMidOfferPriceArea() {
        return midOfferPriceArea == null ? 0 : midOfferPriceArea.intValue();
    }

    public void setMidOfferPriceArea(Float midOfferPriceArea) {
        this.midOfferPriceArea = midOfferPriceArea;
    }

    public Long getLowestOfferPrice() {
        return lowestOfferPrice;
    }

    public void setLowestOfferPrice(Long lowestOfferPrice) {
        this.lowestOfferPrice = lowestOfferPrice;
    }

    public Integer getLowestOfferPriceUnit() {
        return lowestOfferPriceUnit;
    }

    public void setLowestOfferPriceUnit(Integer lowestOfferPriceUnit) {
        this.lowestOfferPriceUnit = lowestOfferPriceUnit;
    }

    /**
     * Same null-to-0 and truncation rule as the other five area getters.
     */
    public Integer getLowestOfferPriceArea() {
        return lowestOfferPriceArea == null ? 0 : lowestOfferPriceArea.intValue();
    }

    public void setLowestOfferPriceArea(Float lowestOfferPriceArea) {
        this.lowestOfferPriceArea = lowestOfferPriceArea;
    }
}
