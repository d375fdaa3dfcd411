/*
 * Describes one place together with the drawing state kept for it. Besides identity and location
 * (id, name, coordinates, type identifier, address), it carries an angle, a distance and its pixel
 * form, and a display flag. It also holds display text and an icon Bitmap, plus lists of names and
 * icons for merged entries. Two groups of int coordinates hold background, text, icon and position
 * boxes, one group with the cal prefix and one without. Each setter writes only its own field, and
 * the class does no computation.
 */
package com.beldanor.appv2.model;

import android.graphics.Bitmap;

import java.nio.IntBuffer;
import java.util.List;

public class PublicPlace {
    private Integer id;
    private String name;
    private Double longitude;
    private Double lantitude;
    private String publicPlaceTypeIdentifier;
    private String address;
    /**
     * type, angle and distance are primitives, so each reads as 0 before it is set rather than as
     * null.
     */
    private int type;
    private double angle;
    private int distance;
    /**
     * Defaults to false, so a place is not flagged for display until setIsNeedDisplay(true) runs.
     */
    private boolean isNeedDisplay;
    private String displayName;
    /**
     * Holds a reference to the Bitmap it was given. This class neither copies it nor recycles it,
     * so whoever set the Bitmap manages its lifetime.
     */
    private Bitmap iconBitmap;
    private Integer buildingCount;
    /**
     * The explicit false matches the boolean default. Nothing here ties this flag to whether the
     * two combine lists below are set.
     */
    private boolean isCombine = false;  // 是否是多个合并而成
    /**
     * The name list and the icon list are independent fields. The class does not check that they
     * have equal length or that matching indexes refer to the same place.
     */
    private List<String> combineDisplaNameList;
    private List<Bitmap> combineIconBitmapList;

    private String displayName2;
    /**
     * These are boxed, so textureId and the three translate values start as null. Unboxing one of
     * them before it is set throws NullPointerException.
     */
    private Integer textureId;
    private Float translateX;
    private Float translateY;
    private Float translateZ;

    /**
     * This is the cal-prefixed coordinate group; each value is an int and starts at 0.
     */
    private int calPosLeft;
    private int calPosTop;
    private int calBgLeft;
    private int calBgTop;
    private int calBgRight;
    private int calBgBottom;
    private int calTextLeft;
    private int calTextTop;
    /**
     * This value is stored with the cal group and read through getCombineVertexAbsY; no method
     * here derives it.
     */
    private int combineVertexAbsY;//自己的y
    private int calTextLeft2;
    private int calTextTop2;
    private int calIconLeft;
    private int calIconTop;

    /**
     * The unprefixed group matches the cal group name for name (bg, text, text2, icon). Only
     * calPos has no unprefixed counterpart, and only compass has no cal counterpart. No method
     * copies values between the two groups.
     */
    private int bgLeft;
    private int bgTop;
    private int bgRight;
    private int bgBottom;
    private int textLeft;
    private int textTop;
    private int textLeft2;
    private int textTop2;
    private int iconLeft;
    private int iconTop;
    private int compassLeft;
    private int compassTop;

    /**
     * 横向的角度差
     */
    private double diffHorizon;

    /**
     * 像素距离，根据距离转换后的结果
     */
    private Integer distancePixel;

    @Deprecated
    private IntBuffer vertexBuffer;
    @Deprecated
    private IntBuffer textureBuffer;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPublicPlaceTypeIdentifier() {
        return publicPlaceTypeIdentifier;
    }

    public void setPublicPlaceTypeIdentifier(String publicPlaceTypeIdentifier) {
        this.publicPlaceTypeIdentifier = publicPlaceTypeIdentifier;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    /**
     * Boxes the int field on every call. The result is therefore never null and reads as 0 before
     * setDistance runs. The getter returns Integer while the setter takes int.
     */
    public Integer getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isNeedDisplay() {
        return isNeedDisplay;
    }

    public void setIsNeedDisplay(boolean isNeedDisplay) {
        this.isNeedDisplay = isNeedDisplay;
    }

    public int getCalPosLeft() {
        return calPosLeft;
    }

    public void setCalPosLeft(int calPosLeft) {
        this.calPosLeft = calPosLeft;
    }

    public int getCalPosTop() {
        return calPosTop;
    }

    public void setCalPosTop(int calPosTop) {
        this.calPosTop = calPosTop;
    }

    public int getCalBgLeft() {
        return calBgLeft;
    }

    public void setCalBgLeft(int calBgLeft) {
        this.calBgLeft = calBgLeft;
    }

    public int getCalBgTop() {
        return calBgTop;
    }

    public void setCalBgTop(int calBgTop) {
        this.calBgTop = calBgTop;
    }

    public int getCalBgRight() {
        return calBgRight;
    }

    public void setCalBgRight(int calBgRight) {
        this.calBgRight = calBgRight;
    }

    public int getCalBgBottom() {
        return calBgBottom;
    }

    public void setCalBgBottom(int calBgBottom) {
        this.calBgBottom = calBgBottom;
    }

    public int getCalTextLeft() {
        return calTextLeft;
    }

    public void setCalTextLeft(int calTextLeft) {
        this.calTextLeft = calTextLeft;
    }

    public int getCalTextTop() {
        return calTextTop;
    }

    public void setCalTextTop(int calTextTop) {
        this.calTextTop = calTextTop;
    }

    public int getBgLeft() {
        return bgLeft;
    }

    public void setBgLeft(int bgLeft) {
        this.bgLeft = bgLeft;
    }

    public int getBgTop() {
        return bgTop;
    }

    public void setBgTop(int bgTop) {
        this.bgTop = bgTop;
    }

    public int getBgRight() {
        return bgRight;
    }

    public void setBgRight(int bgRight) {
        this.bgRight = bgRight;
    }

    public int getBgBottom() {
        return bgBottom;
    }

    public void setBgBottom(int bgBottom) {
        this.bgBottom = bgBottom;
    }

    public int getTextLeft() {
        return textLeft;
    }

    public void setTextLeft(int textLeft) {
        this.textLeft = textLeft;
    }

    public int getTextTop() {
        return textTop;
    }

    public void setTextTop(int textTop) {
        this.textTop = textTop;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public int getCalIconLeft() {
        return calIconLeft;
    }

    public void setCalIconLeft(int calIconLeft) {
        this.calIconLeft = calIconLeft;
    }

    public int getCalIconTop() {
        return calIconTop;
    }

    public void setCalIconTop(int calIconTop) {
        this.calIconTop = calIconTop;
    }

    public int getIconLeft() {
        return iconLeft;
    }

    public void setIconLeft(int iconLeft) {
        this.iconLeft = iconLeft;
    }

    public int getIconTop() {
        return iconTop;
    }

    public void setIconTop(int iconTop) {
        this.iconTop = iconTop;
    }

    public double getDiffHorizon() {
        return diffHorizon;
    }

    public void setDiffHorizon(double diffHorizon) {
        this.diffHorizon = diffHorizon;
    }

    public Integer getDistancePixel() {
        return distancePixel;
    }

    public void setDistancePixel(Integer distancePixel) {
        this.distancePixel = distancePixel;
    }

    public int getCompassLeft() {
        return compassLeft;
    }

    public void setCompassLeft(int compassLeft) {
        this.compassLeft = compassLeft;
    }

    public int getCompassTop() {
        return compassTop;
    }

    public void setCompassTop(int compassTop) {
        this.compassTop = compassTop;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getBuildingCount() {
        return buildingCount;
    }

    public void setBuildingCount(Integer buildingCount) {
        this.buildingCount = buildingCount;
    }

    public String getDisplayName2() {
        return displayName2;
    }

    public void setDisplayName2(String displayName2) {
        this.displayName2 = displayName2;
    }

    public int getCalTextLeft2() {
        return calTextLeft2;
    }

    public void setCalTextLeft2(int calTextLeft2) {
        this.calTextLeft2 = calTextLeft2;
    }

    public int getCalTextTop2() {
        return calTextTop2;
    }

    public void setCalTextTop2(int calTextTop2) {
        this.calTextTop2 = calTextTop2;
    }

    public int getTextLeft2() {
        return textLeft2;
    }

    public void setTextLeft2(int textLeft2) {
        this.textLeft2 = textLeft2;
    }

    public int getTextTop2() {
        return textTop2;
    }

    public void setTextTop2(int textTop2) {
        this.textTop2 = textTop2;
    }

    @Deprecated
    public IntBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    @Deprecated
    public void setVertexBuffer(IntBuffer vertexBuffer) {
        this.vertexBuffer = vertexBuffer;
    }

    @Deprecated
    public IntBuffer getTextureBuffer() {
        return textureBuffer;
    }

    @Deprecated
    public void setTextureBuffer(IntBuffer textureBuffer) {
        this.textureBuffer = textureBuffer;
    }

    public Integer getTextureId() {
        return textureId;
    }

    public void setTextureId(Integer textureId) {
        this.textureId = textureId;
    }

    public Float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(Float translateX) {
        this.translateX = translateX;
    }

    public Float getTranslateY() {
        return translateY;
    }

    public void setTranslateY(Float translateY) {
        this.translateY = translateY;
    }

    public Float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(Float translateZ) {
        this.translateZ = translateZ;
    }

    public boolean isCombine() {
        return isCombine;
    }

    public void setIsCombine(boolean isCombine) {
        this.isCombine = isCombine;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object's
     * state.
     */
    public List<String> getCombineDisplaNameList() {
        return combineDisplaNameList;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setCombineDisplaNameList(List<String> combineDisplaNameList) {
        this.combineDisplaNameList = combineDisplaNameList;
    }

    public List<Bitmap> getCombineIconBitmapList() {
        return combineIconBitmapList;
    }

    /**
     * The Bitmaps in this list are held by reference, the same way as iconBitmap.
     */
    public void setCombineIconBitmapList(List<Bitmap> combineIconBitmapList) {
        this.combineIconBitmapList = combineIconBitmapList;
    }

    public int getCombineVertexAbsY() {
        return combineVertexAbsY;
    }

    public void setCombineVertexAbsY(int combineVertexAbsY) {
        this.combineVertexAbsY = combineVertexAbsY;
    }
}
