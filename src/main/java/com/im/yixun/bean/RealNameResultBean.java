/*
 * Maps only errorCode and errorStr, with no result data.
 */
package com.im.yixun.bean;

/**
 * Reply of the real-name check.
 */
public class RealNameResultBean {

    private int errorCode;
    private String errorStr;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }
}
