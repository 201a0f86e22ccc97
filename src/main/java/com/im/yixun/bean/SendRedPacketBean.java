/*
 * Maps only errorCode and errorStr, since the send call returns no data to keep.
 */
package com.im.yixun.bean;

/**
 * Reply of SEND_RED_PACKET.
 */
public class SendRedPacketBean {

    private int errorCode;
    private String errorStr;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }
}
