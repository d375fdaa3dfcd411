/*
 * Holds one report's server fields, its title, main image, area name and three description texts,
 * together with two flags the client fills in. All fields are settable with no checks.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * An area report or area summary; loadType (which of the two) and memberFavStatus are set by
 * the app.
 */
public class Report implements Serializable {
    /**
     * A boxed Long, so compare ids with equals; == on Long only matches within the small cached
     * range.
     */
    private Long id;
    private String title;            //标题
    private String mainImage;        //主图
    private String areaName;         //片区
    private String purchaseDesc1;    //购房描述
    private String purchaseDesc2;
    private String segmentationDesc; //细分描述
    /**
     * loadType is a boxed Integer and stays null until set, so compare it with equals or after a
     * null check, because unboxing null throws NullPointerException.
     */
    private Integer loadType;        //0 报告, 1 概要
    /**
     * memberFavStatus is a primitive boolean, so it starts as false and an unset value reads as
     * not saved, unlike loadType, which stays null.
     */
    private boolean memberFavStatus; //当前会员已收藏

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPurchaseDesc1() {
        return purchaseDesc1;
    }

    public void setPurchaseDesc1(String purchaseDesc1) {
        this.purchaseDesc1 = purchaseDesc1;
    }

    public String getPurchaseDesc2() {
        return purchaseDesc2;
    }

    public void setPurchaseDesc2(String purchaseDesc2) {
        this.purchaseDesc2 = purchaseDesc2;
    }

    public String getSegmentationDesc() {
        return segmentationDesc;
    }

    public void setSegmentationDesc(String segmentationDesc) {
        this.segmentationDesc = segmentationDesc;
    }

    public Integer getLoadType() {
        return loadType;
    }

    public void setLoadType(Integer loadType) {
        this.loadType = loadType;
    }

    public boolean isMemberFavStatus() {
        return memberFavStatus;
    }

    public void setMemberFavStatus(boolean memberFavStatus) {
        this.memberFavStatus = memberFavStatus;
    }
}
