package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 贴图消息 (type Sticker): nothing here reads its fields, so its data is kept as received and packed
 * back unchanged.
 */
public class StickerAttachment extends CustomAttachment {

    private JSONObject data;

    public StickerAttachment() {
        super(CustomAttachmentType.Sticker);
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
