/*
 * One comment as displayed: author name, avatar, how long ago and the text. All fields are
 * preformatted Strings, so there is no timestamp from which interval could be recomputed; it stays
 * as received.
 */
package com.beldanor.appv2.model;

/**
 * A comment on a diary; interval is how long ago it was written, as shown (e.g. "3分钟前").
 */
public class DiaryComment {
    private String memberAvator; //评论人头像
    private String memberName;   //评论人
    private String interval;     //时间间隔
    private String content;      //内容

    public String getMemberAvator() {
        return memberAvator;
    }

    public void setMemberAvator(String memberAvator) {
        this.memberAvator = memberAvator;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
