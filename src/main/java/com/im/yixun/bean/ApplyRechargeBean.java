/*
 * Parsed reply of a recharge request; results.bizNo identifies the recharge, and it is unavailable
 * when results is null.
 */
package com.im.yixun.bean;

/**
 * Reply of a recharge request: the business number.
 */
public class ApplyRechargeBean {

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
         * Business number assigned to this recharge.
         */
        private String bizNo;

        public String getBizNo() {
            return bizNo;
        }

    }

}
