/*
 * Pairs a class label with its house count; totalQty is a boxed Integer, so a missing count stays
 * null instead of 0 and must be checked before unboxing.
 */
package com.beldanor.appv2.model;

/**
 * The number of houses in one class (a price range or a room count) of a statistic.
 */
public class HouseData {
    private String classified; //分类
    private Integer totalQty;  //套数

    public String getClassified() {
        return classified;
    }

    public void setClassified(String classified) {
        this.classified = classified;
    }

    public Integer getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(Integer totalQty) {
        this.totalQty = totalQty;
    }
}
