/*
 * Holds the details of one living area: an id and name, a coordinate pair, a building count, image
 * and text fields, a view count, one list of Diary entries and six lists of LivingArticle. Every
 * accessor reads or writes its field directly, with no defaults, checks or conversions, so each
 * field stays null until its setter runs. The list setters keep the caller's list object itself
 * rather than a copy. Changes made to that list afterwards are therefore visible through the
 * getter, and changes made through the getter are visible to the caller. MapData holds a list of
 * these objects as cirLifeList.
 */
package com.beldanor.appv2.model;

import java.util.List;

/**
 * Unlike DealOfferStat2, this class does not implement Serializable, so Java serialization cannot
 * write it as it stands.
 */
public class LivingAreaDetail {
    private Integer id;
    private String name;
    /**
     * The coordinates are boxed Double and may be null. Unboxing an unset coordinate into a double
     * throws NullPointerException.
     */
    private Double longitude;
    private Double lantitude;
    /**
     * The counts are Integer, so an unset totalBuildings or viewCount reads as null rather than 0.
     */
    private Integer totalBuildings;
    private String image;
    private String description;
    private String imageText;
    private String salaryDesc;
    private String salaryImage;
    private Integer viewCount;
    private List<Diary> diaryList;
    /**
     * The six article lists share one element type and differ only by the number in their names.
     * Nothing in this class says what sets them apart or requires any of them to be non-null.
     */
    private List<LivingArticle> articleList1;
    private List<LivingArticle> articleList2;
    private List<LivingArticle> articleList3;
    private List<LivingArticle> articleList4;
    private List<LivingArticle> articleList5;
    private List<LivingArticle> articleList6;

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

    public Integer getTotalBuildings() {
        return totalBuildings;
    }

    public void setTotalBuildings(Integer totalBuildings) {
        this.totalBuildings = totalBuildings;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageText() {
        return imageText;
    }

    public void setImageText(String imageText) {
        this.imageText = imageText;
    }

    public String getSalaryDesc() {
        return salaryDesc;
    }

    public void setSalaryDesc(String salaryDesc) {
        this.salaryDesc = salaryDesc;
    }

    public String getSalaryImage() {
        return salaryImage;
    }

    public void setSalaryImage(String salaryImage) {
        this.salaryImage = salaryImage;
    }

    public List<Diary> getDiaryList() {
        return diaryList;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public void setDiaryList(List<Diary> diaryList) {
        this.diaryList = diaryList;
    }

    public List<LivingArticle> getArticleList1() {
        return articleList1;
    }

    public void setArticleList1(List<LivingArticle> articleList1) {
        this.articleList1 = articleList1;
    }

    public List<LivingArticle> getArticleList2() {
        return articleList2;
    }

    public void setArticleList2(List<LivingArticle> articleList2) {
        this.articleList2 = articleList2;
    }

    public List<LivingArticle> getArticleList3() {
        return articleList3;
    }

    public void setArticleList3(List<LivingArticle> articleList3) {
        this.articleList3 = articleList3;
    }

    public List<LivingArticle> getArticleList4() {
        return articleList4;
    }

    public void setArticleList4(List<LivingArticle> articleList4) {
        this.articleList4 = articleList4;
    }

    public List<LivingArticle> getArticleList5() {
        return articleList5;
    }

    public void setArticleList5(List<LivingArticle> articleList5) {
        this.articleList5 = articleList5;
    }

    public List<LivingArticle> getArticleList6() {
        return articleList6;
    }

    public void setArticleList6(List<LivingArticle> articleList6) {
        this.articleList6 = articleList6;
    }
}
