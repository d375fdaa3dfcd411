/*
 * A plain data holder with no logic; level is a boxed Integer, so an unset rating is null rather
 * than 0 and must be checked before unboxing.
 */
package com.beldanor.appv2.model;

/**
 * A salesperson of an agency shop; level is the star rating, 0 to 5.
 */
public class AgencySales {
    private String name;   //姓名
    private String mobile; //手机
    private Integer level; //星级

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
