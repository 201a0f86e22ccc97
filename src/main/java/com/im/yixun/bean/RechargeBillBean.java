/*
 * Parsed reply for one recharge: results gives the payment channel and its number, the amount, a
 * status text, the finish time as text and thirdBizNo, and it is null when the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one recharge in the bill.
 */
public class RechargeBillBean {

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

        private String payChannel;
        private String payChannelNo;
        /**
         * Amount as a double, so fractional values are kept.
         */
        private double money;
        private String statusDesc;
        private String transFinishTime;
        private String thirdBizNo;

        public String getPayChannel() {
            return payChannel;
        }

        public String getPayChannelNo() {
            return payChannelNo;
        }

        public double getMoney() {
            return money;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getTransFinishTime() {
            return transFinishTime;
        }

        public String getThirdBizNo() {
            return thirdBizNo;
        }

    }

}
