/*
 * Holds one news report: its display fields, the link of its page, the publication time, its
 * counters and whether the current member has it as a favourite. Apart from the accessors it has
 * no logic.
 */
package com.beldanor.appv2.model;

import java.util.Date;

/**
 * A news report (an H5 page at link); memberFavStatus is set by the app from favoriteCheck.
 */
public class DynamicReport {
    private Long id;
    private String title;            //标题
    private String description;      //摘要
    private String image;            //图片
    private String link;             //H5页面
    /**
     * createdDate is a java.util.Date, so it needs formatting before display, unlike the
     * preformatted strings other models carry.
     */
    private Date createdDate;        //发布时间
    /**
     * Both counters are boxed and may be null when absent.
     */
    private Integer viewCount;       //浏览次数
    private Integer collectCount;    //收藏次数
    /**
     * A primitive boolean, so it reads false until set.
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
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

    public boolean isMemberFavStatus() {
        return memberFavStatus;
    }

    public void setMemberFavStatus(boolean memberFavStatus) {
        this.memberFavStatus = memberFavStatus;
    }
}
