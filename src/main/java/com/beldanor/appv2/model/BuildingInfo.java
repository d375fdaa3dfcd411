/*
 * Carries the detail of one building (a 楼栋 within a 小区) for display. It holds location, pricing,
 * description, tags, diary entries and a caller-supplied distance string. It is a plain
 * serializable bean whose accessors store and return values unchanged, with no derived fields or
 * checks. Some fields are declared between accessor pairs rather than at the top. The monthly deal
 * count is exposed under a different property name from its field.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an instance also serializes diaryList and appTags, so their element types and list
 * implementations must be Serializable for it to succeed. No serialVersionUID is declared, so any
 * change to the field set changes the derived one.
 */
public class BuildingInfo implements Serializable {

    private Long id;                //楼栋编号
    private Long livingAreaId;      //小区编号
    private String name;            //名称
    private String smallMainPicture; //小主图
    private String bigMainPicture;  //大主图
    /**
     * Long, so only whole amounts are stored, and null means unknown rather than zero.
     */
    private Long averagePrice;      //均价
    /**
     * The coordinates are boxed Doubles that may be null; distanceWithUnit is not calculated from
     * them in this class.
     */
    private Double longitude;       //经度
    /**
     * The field and its accessors use the spelling lantitude. Bean-based mapping by name will
     * therefore look for a property named lantitude.
     */
    private Double lantitude;       //纬度
    private String school;          //学校
    private String shortDescription; //简短描述
    private String decorationStandard; //装修标准
    /**
     * Stored as a raw Double; no range or percentage scaling is applied here.
     */
    private Double floorAreaRatio;   //容积率
    private Double landscapingRatio; //绿化率
    private Integer parkingCount;    //停车位
    private String developer;        //房产公司
    private String areaName;            //区域
    private String housePriceTend;     //房价趋势
    /**
     * Reached only through getBuildingDeals and setBuildingDeals, so JavaBeans introspection sees
     * a property named buildingDeals, not monthDealQty.
     */
    private Long monthDealQty;  //月成交量
    private String dealTrend;           //成交趋势
    /**
     * Returned by reference from getAppTags, so callers share the same list instance.
     */
    private List<String> appTags; //APP标签

    public Integer getTotalHouses() {
        return totalHouses;
    }

    public void setTotalHouses(Integer totalHouses) {
        this.totalHouses = totalHouses;
    }

    /**
     * Where a field is declared within the class does not affect Java; this one is read and
     * written only by the accessors above it.
     */
    private Integer totalHouses; //总户数

    public List<Diary> getDiaryList() {
        return diaryList;
    }

    public void setDiaryList(List<Diary> diaryList) {
        this.diaryList = diaryList;
    }

    /**
     * Holds Diary objects exactly as set; this class never builds, copies or filters them.
     */
    private List<Diary> diaryList;

    public String getDistanceWithUnit() {
        return distanceWithUnit;
    }

    public void setDistanceWithUnit(String distanceWithUnit) {
        this.distanceWithUnit = distanceWithUnit;
    }

    /**
     * The text is expected to already include its unit, since no formatting happens here.
     */
    private String distanceWithUnit;    //用户当前位置与楼盘的距离


    public List<String> getAppTags() {
        return appTags;
    }

    public void setAppTags(List<String> appTags) {
        this.appTags = appTags;
    }





    public Long getId() {
        return id;
    }

    /**
     * Assigns the id with no check, so null or a duplicate id is accepted.
     */
    public void setId(Long value) {
        this.id = value;
    }

    public Long getLivingAreaId() {
        return livingAreaId;
    }

    public void setLivingAreaId(Long livingAreaId) {
        this.livingAreaId = livingAreaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getSmallMainPicture() {
        return smallMainPicture;
    }

    public void setSmallMainPicture(String smallMainPicture) {
        this.smallMainPicture = smallMainPicture;
    }

    public String getBigMainPicture() {
        return bigMainPicture;
    }

    public void setBigMainPicture(String bigMainPicture) {
        this.bigMainPicture = bigMainPicture;
    }

    public Long getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(Long averagePrice) {
        this.averagePrice = averagePrice;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLantitude() {
        return lantitude;
    }

    public void setLantitude(Double lantitude) {
        this.lantitude = lantitude;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDecorationStandard() {
        return decorationStandard;
    }

    public void setDecorationStandard(String decorationStandard) {
        this.decorationStandard = decorationStandard;
    }

    public Double getFloorAreaRatio() {
        return floorAreaRatio;
    }

    public void setFloorAreaRatio(Double floorAreaRatio) {
        this.floorAreaRatio = floorAreaRatio;
    }

    public Double getLandscapingRatio() {
        return landscapingRatio;
    }

    public void setLandscapingRatio(Double landscapingRatio) {
        this.landscapingRatio = landscapingRatio;
    }

    public Integer getParkingCount() {
        return parkingCount;
    }

    public void setParkingCount(Integer parkingCount) {
        this.parkingCount = parkingCount;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getHousePriceTend() {
        return housePriceTend;
    }

    public void setHousePriceTend(String housePriceTend) {
        this.housePriceTend = housePriceTend;
    }

    /**
     * This getter returns monthDealQty; renaming either side breaks mappings that rely on the
     * buildingDeals property name.
     */
    public Long getBuildingDeals() {
        return monthDealQty;
    }

    public void setBuildingDeals(Long monthDealQty) {
        this.monthDealQty = monthDealQty;
    }

    public String getDealTrend() {
        return dealTrend;
    }

    public void setDealTrend(String dealTrend) {
        this.dealTrend = dealTrend;
    }
}
