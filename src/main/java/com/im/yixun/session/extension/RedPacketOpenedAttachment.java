/*
 * Passes an opened red-packet notice's JSON through untouched: packData returns the exact object
 * parseData stored, fields unread.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 打开的红包消息 (type OpenedRedPacket): nothing here reads its fields, so its data is kept as received and packed
 * back unchanged.
 */
public class RedPacketOpenedAttachment extends CustomAttachment {

    private JSONObject data;

    public RedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpenedRedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }
}
