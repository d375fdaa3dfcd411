/*
 * Pairs a boxed Integer id with a display name; comparing the id with -1 unboxes it, which throws
 * NullPointerException when the id is null.
 */
package com.beldanor.appv2.model;

/**
 * One entry of a spinner list from the server ("id", "name"); id -1 is the "all" entry the client
 * adds first.
 */
public class SpinnerItem {
    private Integer id;
    private String name;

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
}
