/*
 * Pairs an article title with its summary text; the constructor fills both without checks, so a
 * null passed in is kept, and the setters allow either to be replaced later.
 */
package com.beldanor.appv2.model;

/**
 * A news item of a living area.
 */
public class LivingArticle {
    private String title;           //标题
    private String metaDescription; //摘要

    public LivingArticle(String title, String metaDescription) {
        this.title = title;
        this.metaDescription = metaDescription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMetaDescription() {
        return metaDescription;
    }

    public void setMetaDescription(String metaDescription) {
        this.metaDescription = metaDescription;
    }
}
