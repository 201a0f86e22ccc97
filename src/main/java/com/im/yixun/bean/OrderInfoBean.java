/*
 * Parsed order list reply; results holds one ResultsDTO per order and is null when the reply omits
 * it, and each entry's fields are read straight from the reply.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the order list: the user's orders.
 */
public class OrderInfoBean {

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

    /** One order: the item, its number and count, the money paid, "receiver-address" and the status (2 refunded). */
    public static class ResultsDTO {
        private String imgPath;
        private String title;
        private String bizNo;
        private int count;
        /**
         * The paid amount is kept as text, so it must be parsed before any arithmetic.
         */
        private String money;
        private String address;
        private int status;

        public String getImgPath() {
            return imgPath;
        }

        public String getTitle() {
            return title;
        }

        public String getBizNo() {
            return bizNo;
        }

        public int getCount() {
            return count;
        }

        public String getMoney() {
            return money;
        }

        public String getAddress() {
            return address;
        }

        public int getStatus() {
            return status;
        }
    }
}
