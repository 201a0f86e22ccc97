package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 阅后即焚 (type 2): the picked image's path and size; data keys "path", "size".
 */
public class SnapChatAttachment implements MsgAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_SIZE = "size";

    private String path;
    private long size;

    public SnapChatAttachment() {
    }

    public SnapChatAttachment(JSONObject data) {
        if (data != null) {
            path = data.getString(KEY_PATH);
            size = data.getLongValue(KEY_SIZE);
        }
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        data.put(KEY_PATH, path);
        data.put(KEY_SIZE, size);
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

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
}
