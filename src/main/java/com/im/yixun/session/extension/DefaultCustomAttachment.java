/*
 * Keeps an unrecognised attachment's data object as JSON text. packData parses that text back, so
 * the same data is written out again.
 */
package com.im.yixun.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 默认NIM推荐格式消息，仅用于格式化显示
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        super(0);    // 默认类型我们设定为0
    }

    @Override
    protected void parseData(JSONObject data) {
        // Storing the whole object as text keeps unknown fields without needing a schema for them.
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = null;
        try {
            // If parsing throws, null is returned, and CustomAttachParser.packData then leaves out
            // the data key.
            object = JSONObject.parseObject(content);
        } catch (Exception e){

        }

        return object;
    }

    public String getContent() {
        return content;
    }
}
