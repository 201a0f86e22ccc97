/*
 * Parsed reply for one shop refund: results holds the original and the returned amounts, a status
 * text, the send and return times as text and the business number, and it is null when the reply
 * omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one shop refund in the bill.
 */
public class ShopBackDetailBean {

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

        private double money;
        /**
         * Kept apart from money, so both amounts can be shown side by side.
         */
        private double returnMoney;
        private String statusDesc;
        private String sendTime;
        private String bizNo;
        private String returnTime;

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

        public String getBizNo() {
            return bizNo;
        }

        public String getReturnTime() {
            return returnTime;
        }

    }

}
