// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.msg.constant.SystemMessageType: the values the app meets.
package com.netease.nimlib.sdk.msg.constant;

public enum SystemMessageType {
    undefined(-1), AddFriend(5);

    private final int value;

    SystemMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SystemMessageType typeOfValue(int value) {
        return value == 5 ? AddFriend : undefined;
    }
}
