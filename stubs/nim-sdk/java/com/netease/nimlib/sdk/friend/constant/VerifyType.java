// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.friend.constant.VerifyType: the value the app uses.
package com.netease.nimlib.sdk.friend.constant;

/** DIRECT_ADD: both become friends at once. */
public enum VerifyType {
    DIRECT_ADD
}
