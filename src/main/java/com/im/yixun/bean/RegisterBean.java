/*
 * Maps only errorCode and errorStr, so it fits a reply that carries no data.
 */
package com.im.yixun.bean;

/**
 * Reply of the register call when it fails.
 */
public class RegisterBean {

    private int errorCode;
    private String errorStr;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorStr() {
        return errorStr;
    }
}
