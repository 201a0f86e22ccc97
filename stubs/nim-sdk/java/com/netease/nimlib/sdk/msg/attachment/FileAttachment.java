// Stand-in for the IM vendor's SDK class com.netease.nimlib.sdk.msg.attachment.FileAttachment: only the members
// the app calls, plus what the stand-in's MsgService needs (url, the JSON form).
package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.impl.ImCloud;

import java.io.File;

/** A file sent with a message: uploaded to the IM cloud on send, downloaded to getPathForSave(). */
public class FileAttachment implements MsgAttachment {

    private String path;
    private long size;
    private String displayName;
    private String url;

    public FileAttachment() {
    }

    /** Reads the JSON form written by toJson. */
    public static FileAttachment fromJson(String json) {
        FileAttachment a = new FileAttachment();
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        a.size = o.has("size") ? o.get("size").getAsLong() : 0;
        a.displayName = o.has("name") ? o.get("name").getAsString() : null;
        a.url = o.has("url") ? o.get("url").getAsString() : null;
        return a;
    }

    /** The local file (the sender's own copy); null on a device that only received it. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtension() {
        String name = displayName == null ? "" : displayName;
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Where a download of the file is kept on this device (by its URL), with its extension. */
    public String getPathForSave() {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String ext = getExtension();
        String name = Integer.toHexString(url.hashCode()) + (ext.isEmpty() ? "" : "." + ext);
        return new File(ImCloud.storageDir(), "file/" + name).getPath();
    }

    @Override
    public String toJson(boolean send) {
        JsonObject o = new JsonObject();
        o.addProperty("size", size);
        if (displayName != null) {
            o.addProperty("name", displayName);
        }
        if (url != null) {
            o.addProperty("url", url);
        }
        if (!send && path != null) {
            o.addProperty("path", path);
        }
        return o.toString();
    }
}
