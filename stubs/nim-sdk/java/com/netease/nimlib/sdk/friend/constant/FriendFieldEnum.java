// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.friend.constant.FriendFieldEnum: the value the app uses.
package com.netease.nimlib.sdk.friend.constant;

public enum FriendFieldEnum {
    ALIAS
}
