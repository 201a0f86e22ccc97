/*
 * Value holder for a saved audio item: file path, duration, sender nickname and save date. The
 * constructor sets all of them, and setters can change them without any checks.
 */
package com.netease.nim.uikit.http.bean;

public class AudioBean{

    private String path;
    private long duration;
    private String fromNick;
    private String collectDate;

    /**
     * The fourth argument, time, is stored as collectDate, and the getter and setter use that
     * name.
     */
    public AudioBean(String path, long duration, String fromNick, String time) {
        this.path = path;
        this.duration = duration;
        this.fromNick = fromNick;
        this.collectDate = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFromNick() {
        return fromNick;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public String getCollectDate() {
        return collectDate;
    }

    public void setCollectDate(String collectDate) {
        this.collectDate = collectDate;
    }
}
