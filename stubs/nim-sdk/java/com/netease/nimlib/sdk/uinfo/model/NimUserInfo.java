// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.uinfo.model.NimUserInfo: only the members the app calls.
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

public interface NimUserInfo extends UserInfo {
    String getSignature();

    GenderEnum getGenderEnum();

    String getEmail();

    /** "yyyy-MM-dd" as stored. */
    String getBirthday();

    String getMobile();

    String getExtension();
}
