/*
 * Pairs one section's image with its text as a plain bean; both are Strings and null until set.
 */
package com.beldanor.appv2.model;

/**
 * One section of a diary: an image and its text.
 */
public class DiarySection {
    private String image;   //图片
    private String content; //内容

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
