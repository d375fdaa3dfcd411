/*
 * Carries one diary: its text, cover image, building, date and author, plus tags and counters.
 * Being Serializable, it can travel in an Intent or a Bundle. Serializing it also serializes
 * member and the appTags list, so both must be serializable at runtime, or writing fails with
 * NotSerializableException.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;
import java.util.List;

/**
 * A home-decoration diary written by a member.
 */
public class Diary implements Serializable {
    private Long id;
    private String title;         //标题
    private String content;       //内容
    private String mainImage;     //主图
    private String buildingName;  //楼盘名称
    /**
     * The date is kept as the text received, not parsed into a Date, so no time zone or format
     * conversion happens here.
     */
    private String diaryDate;     //日记日期
    /**
     * The author is a whole Member object, not only an id.
     */
    private Member member;        //作者
    private List<String> appTags; //APP标签
    /**
     * The counters are boxed Integers: null means not supplied, distinct from 0, and unboxing null
     * throws.
     */
    private Integer viewCount;    //浏览次数
    private Integer collectCount; //收藏次数
    private Integer commentCount; //评论次数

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getDiaryDate() {
        return diaryDate;
    }

    public void setDiaryDate(String diaryDate) {
        this.diaryDate = diaryDate;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public List<String> getAppTags() {
        return appTags;
    }

    public void setAppTags(List<String> appTags) {
        this.appTags = appTags;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }
}
