/*
 * Passes a merged-forward message's JSON through untouched: parseData keeps the very object it
 * receives, and packData returns that same object.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 合并转发消息 (type MultiRetweet): nothing here reads its fields, so its data is kept as received and packed
 * back unchanged.
 */
public class MultiRetweetAttachment extends CustomAttachment {

    private JSONObject data;

    public MultiRetweetAttachment() {
        super(CustomAttachmentType.MultiRetweet);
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
