/*
 * Value holder for a saved image: path, a separate pathName, sender nickname and save date. The
 * constructor fills them, and the setters store whatever they receive, nulls included.
 */
package com.netease.nim.uikit.http.bean;

public class ImageBean{

    private String path;
    private String pathName;
    private String fromNick;
    private String collectDate;

    /**
     * The argument order is path, pathName, fromNick, time, and time is stored in collectDate.
     */
    public ImageBean(String path, String pathName, String fromNick, String time) {
        this.path = path;
        this.pathName = pathName;
        this.fromNick = fromNick;
        this.collectDate = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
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
