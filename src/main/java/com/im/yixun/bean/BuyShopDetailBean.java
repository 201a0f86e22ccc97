/*
 * Parsed reply for one purchase: results holds the amount, a status text ready to show, a time as
 * text and the business number, and it is null when the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one shop purchase in the bill.
 */
public class BuyShopDetailBean {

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
        private String statusDesc;
        /**
         * The field is named getTime, so its getter is getGetTime.
         */
        private String getTime;
        private String bizNo;

        public double getMoney() {
            return money;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public String getGetTime() {
            return getTime;
        }

        public String getBizNo() {
            return bizNo;
        }

    }

}
