/*
 * Holds the parsed wallet overview reply: errorCode and errorStr give the outcome, and results
 * carries the data, which is null when the reply has none.
 */
package com.im.yixun.bean;

/**
 * Reply of the wallet overview: balance (fen) and whether a pay password is set.
 */
public class AccountIndexBean {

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
         * True when the user already has a pay password.
         */
        private boolean setPayPassword;
        private long balanceAmount;

        public boolean isSetPayPassword() {
            return setPayPassword;
        }

        public long getBalanceAmount() {
            return balanceAmount;
        }
    }
}
