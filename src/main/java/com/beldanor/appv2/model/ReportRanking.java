/*
 * Holds three ReportRankingStat objects, named stat30, stat60 and stat90, each of which is null
 * until set.
 */
package com.beldanor.appv2.model;

public class ReportRanking {
    /**
     * These fields are package-private, so classes in this package can read or write them without
     * going through the accessors.
     */
    ReportRankingStat stat30, stat60, stat90;

    public ReportRankingStat getStat30() {
        return stat30;
    }

    public void setStat30(ReportRankingStat stat30) {
        this.stat30 = stat30;
    }

    public ReportRankingStat getStat60() {
        return stat60;
    }

    public void setStat60(ReportRankingStat stat60) {
        this.stat60 = stat60;
    }

    public ReportRankingStat getStat90() {
        return stat90;
    }

    public void setStat90(ReportRankingStat stat90) {
        this.stat90 = stat90;
    }
}
