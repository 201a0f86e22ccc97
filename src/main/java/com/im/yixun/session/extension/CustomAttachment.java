/*
 * Base for the custom attachments: it holds the numeric type code and calls the subclass's
 * parseData only when a data object is present. For sending, it wraps the result of packData in
 * the envelope built by CustomAttachParser.
 */
package com.im.yixun.session.extension;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 自定义attachment基类
 */
public abstract class CustomAttachment implements MsgAttachment {


    protected int type;

    /**
     * The constructor is package-private, so only classes in this package can subclass it.
     */
    CustomAttachment(int type){
        this.type = type;
    }

    public void fromJson(JSONObject data){

        if(data != null){
            Log.d("自定义消息", data.toString());
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        // The send flag is ignored, so the same JSON is produced for sending and for storing.
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();

    public int getType() {
        return type;
    }
}
