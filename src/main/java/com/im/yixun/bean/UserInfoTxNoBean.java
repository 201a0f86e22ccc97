/*
 * Parsed lookup reply: results carries the found user's axCode and txNo, letting a caller turn a
 * txNo into an axCode, and it is null when the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of GET_USER_BY_TX_NO: the user that has the number.
 */
public class UserInfoTxNoBean {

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

        private String axCode;

        private String txNo;

        public String getAxCode() {
            return axCode;
        }

        public String getTxNo() {
            return txNo;
        }
    }
}
