/*
 * Holds a member's profile as settable String fields and defines identity by id alone. equals and
 * hashCode read only id, so members fit HashMap keys and HashSet entries keyed by account; since
 * id has a setter, changing it while a member sits in such a set or map leaves it under its old
 * hash, where lookups no longer find it.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * A member of the app; two members are the same when their ids are.
 */
public class Member implements Serializable {
    private String id;
    private String password;
    private String nickName;
    private String avator;
    private String signature;
    private String sex;
    private String province;
    private String city;
    private String email;
    private String mobile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public boolean equals(Object o) {
        // False for a non-Member, for null and whenever this id is null; otherwise equal ids match
        // even when nickName, mobile or any other field differs.
        return o instanceof Member && id != null && id.equals(((Member) o).id);
    }

    @Override
    public int hashCode() {
        // Uses the id's hash, or 0 for a null id, so members that equals treats as equal always
        // share a hash code.
        return id == null ? 0 : id.hashCode();
    }
}
