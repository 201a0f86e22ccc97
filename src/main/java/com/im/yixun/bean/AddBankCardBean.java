/*
 * Carries a reply's outcome in errorCode and errorStr and its single string payload in results;
 * the meaning of that string depends on the call made.
 */
package com.im.yixun.bean;

/**
 * A reply whose results is one string (the bank-card order id, a recharge status, the latest
 * app version).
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
