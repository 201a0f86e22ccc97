// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum: only the members the app calls.
package com.netease.nimlib.sdk.uinfo.constant;

/** The profile fields that UserService.updateUserInfo can change. */
public enum UserInfoFieldEnum {
    Name,
    AVATAR,
    SIGNATURE,
    /** Value: a GenderEnum or its int value. */
    GENDER,
    EMAIL,
    /** Value: "yyyy-MM-dd". */
    BIRTHDAY,
    MOBILE,
    EXTEND
}
