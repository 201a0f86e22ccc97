/*
 * Value holder for a saved text message: sender nickname, message content and save date, with
 * plain getters and setters that do no validation.
 */
package com.netease.nim.uikit.http.bean;

public class TextBean{
    private String fromNick;
    private String content;
    private String collectDate;

    /**
     * The order differs from the other beans: fromNick comes before content, and time is stored as
     * collectDate.
     */
    public TextBean(String fromNick, String content, String time) {
        this.fromNick = fromNick;
        this.content = content;
        this.collectDate = time;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCollectDate() {
        return collectDate;
    }

    public void setCollectDate(String collectDate) {
        this.collectDate = collectDate;
    }
}
