/*
 * Parsed reply for one received red packet: results holds the sender's name, a status text, the
 * getTime text and the business number, and it is null when the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one received red packet in the bill.
 */
public class ReciveRedpacketBean {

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

        private String fromUserName;
        private String statusDesc;
        /**
         * Named getTime, hence the getter getGetTime.
         */
        private String getTime;
        private String bizNo;

        public String getFromUserName() {
            return fromUserName;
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
