// Stand-in internals of the IM SDK (no vendor counterpart): a user profile as the IM cloud sends it.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.Serializable;

/** Field names follow the cloud's JSON: account, name, avatar, sign, gender, email, birthday, mobile, extension. */
final class NimUserInfoImpl implements NimUserInfo, Serializable {
    private static final long serialVersionUID = 1L;

    String account;
    String name;
    String avatar;
    String sign;
    int gender;
    String email;
    String birthday;
    String mobile;
    String extension;

    NimUserInfoImpl() {
    }

    NimUserInfoImpl copy() {
        NimUserInfoImpl c = new NimUserInfoImpl();
        c.account = account;
        c.name = name;
        c.avatar = avatar;
        c.sign = sign;
        c.gender = gender;
        c.email = email;
        c.birthday = birthday;
        c.mobile = mobile;
        c.extension = extension;
        return c;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getSignature() {
        return sign;
    }

    @Override
    public GenderEnum getGenderEnum() {
        return GenderEnum.genderOfValue(gender);
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getBirthday() {
        return birthday;
    }

    @Override
    public String getMobile() {
        return mobile;
    }

    @Override
    public String getExtension() {
        return extension;
    }
}
