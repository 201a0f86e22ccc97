/*
 * Parsed red-packet bill reply: results lists one entry per packet with its amount, two type
 * codes, an axCode, creation and update times as text and the business number.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the red-packet bill.
 */
public class RedPacketBillBean {

    private int errorCode;
    private String errorStr;
    private List<ResultsDTO> results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public List<ResultsDTO> getResults() {
        return results;
    }

    public static class ResultsDTO {

        private double money;
        private int type;
        /**
         * A separate code from type; the reply sets each on its own, so neither can be derived
         * from the other.
         */
        private int redType;
        private String axCode;
        private String createTime;
        private String updateTime;
        private String bizNo;

        public double getMoney() {
            return money;
        }

        public int getType() {
            return type;
        }

        public int getRedType() {
            return redType;
        }

        public String getAxCode() {
            return axCode;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Time of the last change, which can differ from createTime.
         */
        public String getUpdateTime() {
            return updateTime;
        }

        public String getBizNo() {
            return bizNo;
        }

    }

}
