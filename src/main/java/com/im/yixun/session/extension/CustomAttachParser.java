/*
 * Converts custom-message JSON into a typed attachment and builds the JSON envelope for sending.
 * parse reads an integer "type" and a "data" object, picks the attachment class by type, and lets
 * it read the data through fromJson. packData builds the matching {type, data} envelope that
 * CustomAttachment.toJson uses. Any exception during parsing makes parse return null.
 */
package com.im.yixun.session.extension;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // A missing type makes getInteger return null, and unboxing it throws; the catch below
            // then returns null.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            Log.d("消息类型", object.toString());
            switch (type) {
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.SnapChat:
                    // SnapChat is built directly from the data and returned early, so it skips
                    // fromJson.
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.RTS:
                    attachment = new RTSAttachment();
                    break;
                case CustomAttachmentType.Guess:
                    attachment = new GuessAttachment();
                    break;
                case CustomAttachmentType.SHACK:
                    attachment = new ShackAttachment();
                    break;
                case CustomAttachmentType.CALLING_CARD:
                    attachment = new CallingCardAttachment();
                    break;
                case CustomAttachmentType.RedPacket://红包消息
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.OpenedRedPacket://打开的红包
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.RechargeMoney://充值消息
                    attachment = new RechargeAttachment();
                    break;
                case CustomAttachmentType.MultiRetweet://合并转发
                    attachment = new MultiRetweetAttachment();
                    break;
                default:
                    // Unknown codes, including 0, fall back to DefaultCustomAttachment, which
                    // keeps the data as raw text.
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            // fromJson skips parseData when data is null, so an envelope without data gives an
            // attachment with default field values.
            attachment.fromJson(data);
        } catch (Exception e) {
            // Malformed JSON or a required field of the wrong type throws inside parseData; the
            // partly filled attachment is dropped and null is returned.
            attachment = null;
        }

        return attachment;
    }

    /**
     * For example, packData(6, {"friendAccount":"a"}) gives
     * {"type":6,"data":{"friendAccount":"a"}}; with null data, the data key is left out.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }

        return object.toJSONString();
    }
}
