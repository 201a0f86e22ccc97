/*
 * Puts a single field and its value into the one-entry map that UserService.updateUserInfo
 * expects, and attaches the caller's callback to the returned call. The result code therefore
 * reaches the caller's own onResult; UserProfileEditItemActivity uses this to save the gender.
 */
package com.im.yixun.contact.helper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Updates one field of the signed-in user's profile.
 */
public class UserUpdateHelper {

    public static void update(final UserInfoFieldEnum field, final Object value, RequestCallbackWrapper<Void> callback) {
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
        fields.put(field, value);
        NIMClient.getService(UserService.class).updateUserInfo(fields).setCallback(callback);
    }
}
