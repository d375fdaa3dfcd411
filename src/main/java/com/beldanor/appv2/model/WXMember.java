/*
 * Holds three values of WeChat's user info answer as settable Strings named after the answer's
 * keys; as it is Serializable, the whole record can be stored or passed between screens as one
 * object.
 */
package com.beldanor.appv2.model;

import java.io.Serializable;

/**
 * WeChat's user info answer (sns/userinfo): the user's openid, nickname and avatar address.
 */
public class WXMember implements Serializable {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
