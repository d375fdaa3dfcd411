/*
 * Holds one listing as plain settable values with no checks, so any field may be null until set.
 * Numbers are boxed, so they must be tested before arithmetic or unboxing. The class is
 * Serializable, so an instance can be stored or handed between screens whole, provided the lists
 * set into images and tags are themselves serializable, as ArrayList is.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * A house for sale, as house lists, the house page and its price history read it.
 */
public class HouseInfo implements Serializable {
    /**
     * id is the listing's own number, while buildingId links it to its building; both are boxed
     * Longs, so compare them with equals, because == on Long only matches within the small cached
     * range.
     */
    private Long id;               //房源编号
    private String name;           //标题
    private Long buildingId;       //楼盘编号
    private String buildingName;   //楼盘名称
    private String areaName;       //片区
    private String mainImage;      //主图
    /**
     * images may be null as well as empty; mainImage is held apart from this list, and nothing
     * here keeps the two in step.
     */
    private List<String> images;   //图片
    private String roomHalls;      //户型, e.g. 3室2厅
    private Double houseArea;      //面积(平)
    private Double sumPrice;       //总价(万)
    /**
     * The price fields use different units: sumPrice is in 万 yuan and unitPrice in yuan per square
     * metre, so a sumPrice of 300 on 100 平 corresponds to a unitPrice of 30000.
     */
    private Integer unitPrice;     //单价(元/平)
    private Double firstPay;       //首付
    private Double monthPay;       //月供
    private String orientation;    //朝向
    private String floor;          //楼层
    private String decoStandard;   //装修
    /**
     * ihomeHouse is a text code, so test it with equals against "1" and not against the number 1;
     * any other text matches none of the four listed kinds.
     */
    private String ihomeHouse;     //房源类型: "0" 抓取, "1" 自营, "2" 中介, "3" 业主放盘
    /**
     * tags may hold more entries than a row shows; Const.MAX_HOUSE_LIST_TAG_COUNT gives how many a
     * house row shows, which is 3.
     */
    private List<String> tags;     //标签
    /**
     * lat and lng are Doubles here, while MapDistrict holds its position as text, so code moving
     * between the two must convert.
     */
    private Double lat;            //纬度
    private Double lng;            //经度
    private String houseSourceNum; //房源编码
    private String description;    //描述
    private String agentPhone;     //经纪人电话
    private String agentComment;   //经纪人点评
    private String agentShop;      //中介公司
    /**
     * deployDate stays text; because the yyyy-MM-dd form has a fixed width, comparing two such
     * strings with compareTo orders them by date without parsing.
     */
    private String deployDate;     //挂牌日期 yyyy-MM-dd

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(Long buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getRoomHalls() {
        return roomHalls;
    }

    public void setRoomHalls(String roomHalls) {
        this.roomHalls = roomHalls;
    }

    public Double getHouseArea() {
        return houseArea;
    }

    public void setHouseArea(Double houseArea) {
        this.houseArea = houseArea;
    }

    public Double getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(Double sumPrice) {
        this.sumPrice = sumPrice;
    }

    public Integer getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Integer unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getFirstPay() {
        return firstPay;
    }

    public void setFirstPay(Double firstPay) {
        this.firstPay = firstPay;
    }

    public Double getMonthPay() {
        return monthPay;
    }

    public void setMonthPay(Double monthPay) {
        this.monthPay = monthPay;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDecoStandard() {
        return decoStandard;
    }

    public void setDecoStandard(String decoStandard) {
        this.decoStandard = decoStandard;
    }

    public String getIhomeHouse() {
        return ihomeHouse;
    }

    public void setIhomeHouse(String ihomeHouse) {
        this.ihomeHouse = ihomeHouse;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getHouseSourceNum() {
        return houseSourceNum;
    }

    public void setHouseSourceNum(String houseSourceNum) {
        this.houseSourceNum = houseSourceNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        this.agentPhone = agentPhone;
    }

    public String getAgentComment() {
        return agentComment;
    }

    public void setAgentComment(String agentComment) {
        this.agentComment = agentComment;
    }

    public String getAgentShop() {
        return agentShop;
    }

    public void setAgentShop(String agentShop) {
        this.agentShop = agentShop;
    }

    public String getDeployDate() {
        return deployDate;
    }

    public void setDeployDate(String deployDate) {
        this.deployDate = deployDate;
    }
}
