package com.im.yixun.bean;

/**
 * Reply of adding a bank card: results is the order id the SMS step confirms.
 */
public class AddBankCardBean {

    private int errorCode;
    private String errorStr;
    private String results;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public String getResults() {
        return results;
    }

}
