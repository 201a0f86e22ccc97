/*
 * Parsed reply for one returned red packet. results holds what was sent (type code, recipient,
 * amount, send time, channel) and what came back (returnMoney, returnTime), plus a status text and
 * the business number.
 */
package com.im.yixun.bean;

/**
 * Reply of one returned red packet in the bill.
 */
public class RedPacketBackBean {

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

        /**
         * Type code of the packet, as given by the reply.
         */
        private int type;
        private String to;
        private double money;
        /**
         * Amount returned, kept as a separate field from the sent money, so both figures can be
         * shown.
         */
        private double returnMoney;
        private String statusDesc;
        private String sendTime;
        private String returnTime;
        private String bizNo;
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

        public double getReturnMoney() {
            return returnMoney;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getSendTime() {
            return sendTime;
        }

        public String getReturnTime() {
            return returnTime;
        }

        public String getBizNo() {
            return bizNo;
        }

        public String getPayChannel() {
            return payChannel;
        }

    }

}
