/*
 * Parsed withdrawal page reply: results gives the amounts on offer in drawAmountList together with
 * the balance, so both can be shown at once, and each offer also carries a local checked flag.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the withdrawal page: the amounts offered and the balance (fen).
 */
public class WithdrawalListBean {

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

        private List<DrawAmountListDTO> drawAmountList;
        private long balanceAmount;

        public List<DrawAmountListDTO> getDrawAmountList() {
            return drawAmountList;
        }

        public long getBalanceAmount() {
            return balanceAmount;
        }

        public static class DrawAmountListDTO {

            private String businessType;
            private long amount;
            /**
             * Rate for this offer, as a double taken from the reply.
             */
            private double rate;
            /**
             * Local choice with a setter; nothing here clears the other offers, so for a single
             * pick a caller must reset their flags itself.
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
