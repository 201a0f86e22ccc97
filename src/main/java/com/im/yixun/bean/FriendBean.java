/*
 * Immutable pair of account and display name, both fixed in the constructor; the account
 * identifies the friend, and nickName is the text to show.
 */
package com.im.yixun.bean;

/**
 * A friend row: the IM account and the name shown (alias, "☆" + name for a starred friend, name or
 * account).
 */
public class FriendBean {

    private String account;

    private String nickName;

    public FriendBean(String account, String nickName) {
        this.account = account;
        this.nickName = nickName;
    }

    public String getAccount() {
        return account;
    }

    public String getNickName() {
        return nickName;
    }
}
