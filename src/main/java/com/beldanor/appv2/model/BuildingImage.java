/*
 * A plain holder of the two image references of one photo; either stays null until set, and the
 * class has no logic beyond its accessors.
 */
package com.beldanor.appv2.model;

/**
 * A photo of a building, in two sizes.
 */
public class BuildingImage {
    private String smallImage; //小图
    private String bigImage;   //大图

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }
}
