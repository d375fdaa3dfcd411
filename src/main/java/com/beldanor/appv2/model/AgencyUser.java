/*
 * Holds an agent's id and name; being Serializable, it can be put whole into an Intent extra or a
 * Bundle.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * An agent signed in through /appv2.do?agentLogin.
 */
public class AgencyUser implements Serializable {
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
