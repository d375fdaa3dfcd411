/*
 * Holds one shop as settable fields, each null until set: a Long id, a name, description text and
 * the address of its main image.
 */
package com.beldanor.appv2.model;

/**
 * A shop of the shop list.
 */
public class Shop {
    /**
     * A boxed Long, so compare ids with equals; == compares references and matches only within the
     * small cached range.
     */
    private Long id;
    private String name;        //名称
    private String description; //描述
    private String shopImage;   //主图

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShopImage() {
        return shopImage;
    }

    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
    }
}
