/*
 * Holds a key and its label that never change after construction: both are set only by the
 * constructor and no setter exists.
 */
package com.beldanor.appv2.model;

/**
 * One row of a drop-down menu: the key the screen acts on and the text shown for it.
 */
public class KeyValueItem {
    private String key;
    private String stringValue;

    public KeyValueItem(String key, String stringValue) {
        this.key = key;
        this.stringValue = stringValue;
    }

    public String getKey() {
        return key;
    }

    public String getStringValue() {
        return stringValue;
    }
}
