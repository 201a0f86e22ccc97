/*
 * Plain public fields of one sent-history reply, with one check.
 */
package com.velnetor.normallib.rp.http.model;

import com.velnetor.normallib.rp.bean.RpSendHistory;

import java.util.List;

/**
 * A page of the user's sent red packets: the total sent, the count, the pages, the sender's name
 * and avatar; respstat "0000" is success, else respmsg tells why.
 */
public class SendRpResponse {
    public String respstat, respmsg;
    public String sendMoney, nickName, avatar;
    public int sendCount, maxPage;
    public List<RpSendHistory> sendHistoryList;

    /**
     * Puts the constant first, so a missing respstat reads as failure instead of throwing a
     * NullPointerException.
     */
    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
