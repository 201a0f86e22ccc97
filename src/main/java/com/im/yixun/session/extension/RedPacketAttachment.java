/*
 * Holds a red-packet message: its content, id, title, an integer packet type and an opened flag,
 * stored in the data object under matching keys. The Rp-prefixed getters and setters expose these
 * fields.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

public class RedPacketAttachment extends CustomAttachment {

    private final static String KEY_CONTENT = "content";
    private final static String KEY_ID = "redPacketId";
    private final static String KEY_TITLE = "title";
    private final static String KEY_TYPE = "redPacketType";
    private final static String KEY_OPEN = "isOpen";
    // 1.红包内容
    private String content;
    // 2.红包ID
    private String redPacketId;
    // 3.红包标题
    private String title;
    private int type;
    /**
     * Starts as false for attachments built locally; parseData replaces it with the received
     * value.
     */
    private boolean isOpen = false;

    // 设置消息类型
    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.getString(KEY_CONTENT);
        redPacketId = data.getString(KEY_ID);
        title = data.getString(KEY_TITLE);
        // getInteger and getBoolean return wrapper objects that are unboxed here. A missing
        // redPacketType or isOpen throws, and the parser then returns null, so both keys are
        // required in incoming data.
        type = data.getInteger(KEY_TYPE);
        isOpen = data.getBoolean(KEY_OPEN);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CONTENT, content);
        data.put(KEY_ID, redPacketId);
        data.put(KEY_TITLE, title);
        data.put(KEY_TYPE, type);
        data.put(KEY_OPEN, isOpen);
        return data;
    }

    public String getRpContent() {
        return content;
    }

    public String getRpId() {
        return redPacketId;
    }

    public String getRpTitle() {
        return title;
    }

    public int getRpType() {
        return type;
    }

    public void setRpContent(String content) {
        this.content = content;
    }

    public void setRpId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public void setRpTitle(String title) {
        this.title = title;
    }

    public void setRpType(int type) {
        this.type = type;
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * This changes only the in-memory object; the new state reaches the JSON only when toJson runs
     * again.
     */
    public void setOpen(boolean open) {
        isOpen = open;
    }
}
