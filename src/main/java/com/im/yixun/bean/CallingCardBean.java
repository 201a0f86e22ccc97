/*
 * Pairs a friend account with a mutable tick state: the account is fixed at construction, while
 * select changes as the user ticks and unticks that friend.
 */
package com.im.yixun.bean;

/**
 * A friend in the calling-card picker: the account and whether it is ticked (sent as JSON to the
 * action that sends the cards).
 */
public class CallingCardBean {
    private String account;
    private boolean select;

    public CallingCardBean(String account, boolean select) {
        this.account = account;
        this.select = select;
    }

    public String getAccount() {
        return account;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
