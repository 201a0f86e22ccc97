/*
 * Holds one saved video favourite; it is read back from JSON with Gson, so the field names are the
 * JSON keys.
 */
package com.netease.nim.uikit.http.bean;

/** A saved video message: the file, its length in ms, who sent it and when it was saved. */
public class VideoBean {

    private String path;
    private long duration;
    private String fromNick;
    private String collectDate;

    public VideoBean(String path, long duration, String fromNick, String time) {
        this.path = path;
        this.duration = duration;
        this.fromNick = fromNick;
        // The constructor's time argument is stored as collectDate, which is the name the JSON
        // carries.
        this.collectDate = time;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getCollectDate() {
        return collectDate;
    }
}
