/*
 * Integer codes written to the envelope's "type" field, which CustomAttachParser switches on to
 * choose the attachment class. Each value must be distinct, since duplicate case labels would not
 * compile there.
 */
package com.im.yixun.session.extension;

public interface CustomAttachmentType {

    // 0 为默认--暂无标识

    /**
     * 石头剪刀布类型
     */
    int Guess = 1;

    /**
     * 阅后即焚
     */
    int SnapChat = 2;

    /**
     * 贴图类型
     */
    int Sticker = 3;

    /**
     * 白板--暂无标识
     */
    int RTS = 4;

    /**
     * 震屏抖动类型
     */
    int SHACK = 5;

    /**
     * 名片
     */
    int CALLING_CARD = 6;

    /**
     * 红包消息类型
     */
    int RedPacket = 101;

    /**
     * Code for an opened red packet, parsed into RedPacketOpenedAttachment.
     */
    int OpenedRedPacket = 102;

    /**
     * 充值消息类型
     */
    int RechargeMoney = 103;

    /**
     * 合并转发
     */
    int MultiRetweet = 15;

}
