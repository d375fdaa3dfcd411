/*
 * Groups six lists of DealOfferRanking, three for deals and three for offers, each side split into
 * hot, up and down lists. Every accessor passes its list reference through unchanged, and
 * ReportRanking holds three of these objects.
 */
package com.beldanor.appv2.model;

import java.util.List;

public class ReportRankingStat {
    /**
     * These fields have no access modifier, so code in this package can reach them directly. The
     * lists are not copied, and each may be null until set.
     */
    List<DealOfferRanking> dealHotList, dealUpList, dealDownList;
    List<DealOfferRanking> offerHotList, offerUpList, offerDownList;

    public List<DealOfferRanking> getDealHotList() {
        return dealHotList;
    }

    public void setDealHotList(List<DealOfferRanking> dealHotList) {
        this.dealHotList = dealHotList;
    }

    public List<DealOfferRanking> getDealUpList() {
        return dealUpList;
    }

    public void setDealUpList(List<DealOfferRanking> dealUpList) {
        this.dealUpList = dealUpList;
    }

    public List<DealOfferRanking> getDealDownList() {
        return dealDownList;
    }

    public void setDealDownList(List<DealOfferRanking> dealDownList) {
        this.dealDownList = dealDownList;
    }

    public List<DealOfferRanking> getOfferHotList() {
        return offerHotList;
    }

    public void setOfferHotList(List<DealOfferRanking> offerHotList) {
        this.offerHotList = offerHotList;
    }

    public List<DealOfferRanking> getOfferUpList() {
        return offerUpList;
    }

    public void setOfferUpList(List<DealOfferRanking> offerUpList) {
        this.offerUpList = offerUpList;
    }

    public List<DealOfferRanking> getOfferDownList() {
        return offerDownList;
    }

    public void setOfferDownList(List<DealOfferRanking> offerDownList) {
        this.offerDownList = offerDownList;
    }
}
