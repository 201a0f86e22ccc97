/*
 * Screen-shake attachment: parsing ignores any incoming data, and packing always yields a new,
 * empty JSON object.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 震屏抖动 (type 5): carries no data.
 */
public class ShackAttachment extends CustomAttachment {

    public ShackAttachment() {
        super(CustomAttachmentType.SHACK);
    }

    @Override
    protected void parseData(JSONObject data) {
    }

    @Override
    protected JSONObject packData() {
        return new JSONObject();
    }
}
