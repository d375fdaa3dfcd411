/*
 * Pairs an id and a name, both Strings, so ids compare as text: "07" and "7" are different ids
 * here.
 */
package com.beldanor.appv2.model;

/**
 * An id and a name, as the server's small lists (areas of a district, stations of a rail line)
 * give them.
 */
public class SimpleItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
