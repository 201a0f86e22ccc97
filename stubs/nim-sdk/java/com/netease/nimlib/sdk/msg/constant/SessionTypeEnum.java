// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.msg.constant.SessionTypeEnum: the values the app uses.
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    P2P(0), Team(1), ChatRoom(2);

    private final int value;

    SessionTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SessionTypeEnum typeOfValue(int value) {
        return value == 1 ? Team : value == 2 ? ChatRoom : P2P;
    }
}
