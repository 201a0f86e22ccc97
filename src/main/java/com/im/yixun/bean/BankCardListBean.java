/*
 * Parsed bank-card list reply. results holds one entry per card, and each entry also carries a
 * select flag with a setter, so a card can be marked as chosen in place.
 */
package com.im.yixun.bean;

import java.util.List;

/**
 * Reply of the bank-card list.
 */
public class BankCardListBean {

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

        private long id;
        private String bankName;
        private String shortCardNo;
        private String bindCardAgrNo;
        /**
         * Local selection state; it stays false until setSelect is called unless the reply itself
         * carries a select field.
         */
        private boolean select;

        public long getId() {
            return id;
        }

        public String getBankName() {
            return bankName;
        }

        public String getShortCardNo() {
            return shortCardNo;
        }

        public String getBindCardAgrNo() {
            return bindCardAgrNo;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

    }

}
