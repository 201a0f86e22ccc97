/*
 * Parsed reply for one withdrawal: results holds the payment channel and its number, the amount
 * and the service fee, the pay and draw times as text, thirdBizNo and a status text, and it is
 * null when the reply omits it.
 */
package com.im.yixun.bean;

/**
 * Reply of one withdrawal in the bill.
 */
public class WithdrawalDetailBean {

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
        private double money;
        /**
         * The fee is kept apart from money, so the fee and the amount can be shown separately.
         */
        private double serviceMoney;
        /**
         * payTime and drawTime are two separate times of the same withdrawal.
         */
        private String payTime;
        private String drawTime;
        private String thirdBizNo;
        private String statusDesc;

        public String getPayChannel() {
            return payChannel;
        }

        public String getPayChannelNo() {
            return payChannelNo;
        }

        public double getMoney() {
            return money;
        }

        public double getServiceMoney() {
            return serviceMoney;
        }

        public String getPayTime() {
            return payTime;
        }

        public String getDrawTime() {
            return drawTime;
        }

        public String getThirdBizNo() {
            return thirdBizNo;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

    }

}
