/*
 * Passes a whiteboard message's JSON through untouched: packData returns the same object parseData
 * stored.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 白板消息 (type RTS): nothing here reads its fields, so its data is kept as received and packed
 * back unchanged.
 */
public class RTSAttachment extends CustomAttachment {

    private JSONObject data;

    public RTSAttachment() {
        super(CustomAttachmentType.RTS);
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
