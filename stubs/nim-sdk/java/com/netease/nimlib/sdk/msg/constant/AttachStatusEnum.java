// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.msg.constant.AttachStatusEnum: the values the app uses.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    /** not downloaded */
    def,
    transferring,
    /** uploaded or downloaded */
    transferred,
    fail
}
