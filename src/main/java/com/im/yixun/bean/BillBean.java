/*
 * Parsed bill list reply; each entry carries a type code, an amount, the creation time as text and
 * a business number.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the bill list.
 */
public class BillBean {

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

        private int type;
        /**
         * Held as a double, so amounts such as 12.5 keep their fraction.
         */
        private double money;
        private String createTime;
        private String bizNo;

        public int getType() {
            return type;
        }

        public double getMoney() {
            return money;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getBizNo() {
            return bizNo;
        }

    }

}
