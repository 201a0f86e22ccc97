/*
 * Maps only errorCode and errorStr, because these calls return no data.
 */
package com.im.yixun.bean;

/**
 * Reply of the pay-password calls (set, change, verify, reset and its SMS code).
 */
public class InitPayPasswordBean {

    private int errorCode;
    private String errorStr;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }
}
