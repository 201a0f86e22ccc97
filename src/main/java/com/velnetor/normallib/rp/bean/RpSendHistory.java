/*
 * Plain public fields with no logic.
 */
package com.velnetor.normallib.rp.bean;

/**
 * One sent red packet in the history, or (the list's last row) the row telling whether more pages
 * follow.
 */
public class RpSendHistory {
    public String redPacketId, money, greetings, createTime;
    public int type, count, receiveCount;
    /**
     * Read only on the footer row, where it picks between the more text and the done text.
     */
    public boolean hasMore;
}
