/*
 * Groups six lists of map-related objects: living areas as LivingAreaDetail, buildings as
 * BuildingInfo, districts as MapDistrict, and three lists of PublicPlace. Each accessor passes the
 * list reference straight through without copying it, and every list stays null until it is set.
 */
package com.beldanor.appv2.model;

import java.util.List;

public class MapData {
    private List<LivingAreaDetail> cirLifeList;  //生活圈
    /**
     * Three fields share the PublicPlace element type, so a place's layout state travels with it
     * whichever list holds it. Nothing here prevents the same object from appearing in more than
     * one of these lists.
     */
    private List<PublicPlace> cirEduList;
    private List<PublicPlace> cirMetroList;
    private List<BuildingInfo> buildingList;
    private List<PublicPlace> poiList;
    private List<MapDistrict> mapDistrictList;

    public List<LivingAreaDetail> getCirLifeList() {
        return cirLifeList;
    }

    public void setCirLifeList(List<LivingAreaDetail> cirLifeList) {
        this.cirLifeList = cirLifeList;
    }

    public List<PublicPlace> getCirEduList() {
        return cirEduList;
    }

    public void setCirEduList(List<PublicPlace> cirEduList) {
        this.cirEduList = cirEduList;
    }

    public List<PublicPlace> getCirMetroList() {
        return cirMetroList;
    }

    public void setCirMetroList(List<PublicPlace> cirMetroList) {
        this.cirMetroList = cirMetroList;
    }

    public List<BuildingInfo> getBuildingList() {
        return buildingList;
    }

    public void setBuildingList(List<BuildingInfo> buildingList) {
        this.buildingList = buildingList;
    }

    public List<PublicPlace> getPoiList() {
        return poiList;
    }

    public void setPoiList(List<PublicPlace> poiList) {
        this.poiList = poiList;
    }

    public List<MapDistrict> getMapDistrictList() {
        return mapDistrictList;
    }

    public void setMapDistrictList(List<MapDistrict> mapDistrictList) {
        this.mapDistrictList = mapDistrictList;
    }
}
