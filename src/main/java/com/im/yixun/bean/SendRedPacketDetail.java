/*
 * Parsed reply for one sent red packet: results holds its type code, recipient, amount, a status
 * text, the send time as text, the business number and the payment channel, and it is null when
 * the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one sent red packet in the bill.
 */
public class SendRedPacketDetail {

    private int errorCode;
    private String errorStr;
    private ResultsDTO results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public ResultsDTO getResults() {
        return results;
    }

    public static class ResultsDTO {

        private int type;
        private String to;
        /**
         * Amount as a double, keeping fractional values such as 0.01.
         */
        private double money;
        private String statusDesc;
        private String sendTime;
        private String bizNo;
        /**
         * Channel the packet was paid through, as text.
         */
        private String payChannel;

        public int getType() {
            return type;
        }

        public String getTo() {
            return to;
        }

        public double getMoney() {
            return money;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getBizNo() {
            return bizNo;
        }

        public String getPayChannel() {
            return payChannel;
        }

    }

}
