/*
 * Parsed recharge page reply: results.rechargeAmountList holds the amounts on offer, each with its
 * business type, amount, rate and a local checked flag for the amount the user picked.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the recharge page: the amounts offered.
 */
public class RechargeListBean {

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

        private List<RechargeAmountListDTO> rechargeAmountList;

        public List<RechargeAmountListDTO> getRechargeAmountList() {
            return rechargeAmountList;
        }

        public static class RechargeAmountListDTO {

            private String businessType;
            private long amount;
            private double rate;
            /**
             * Local choice with a setter; nothing here clears the other entries, so to keep a
             * single pick a caller must reset their flags itself.
             */
            private boolean checked;

            public String getBusinessType() {
                return businessType;
            }

            public long getAmount() {
                return amount;
            }

            public double getRate() {
                return rate;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }

        }

    }

}
