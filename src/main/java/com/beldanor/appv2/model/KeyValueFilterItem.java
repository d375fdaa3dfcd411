/*
 * Holds one filter option whose key travels to the server and whose value is the label shown; the
 * constructor needs both, the setters may change either later, and as it is Serializable a chosen
 * option can be passed between screens as one object.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * One option of a filter (a key sent to the server and the value shown to the user), as the
 * server's filter lists name them ("key", "value").
 */
public class KeyValueFilterItem implements Serializable {
    private String key;
    private String value;

    public KeyValueFilterItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
