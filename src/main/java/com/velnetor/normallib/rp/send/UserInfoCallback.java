/*
 * Puts user info into the sent-history header. It reaches the page through the SendRpCallback's
 * activity field, sets the nickname and loads the avatar.
 */
package com.velnetor.normallib.rp.send;

import com.velnetor.normallib.base.interfaces.IJrmfUserInfoProvider;
import com.velnetor.normallib.base.utils.ImageLoadUtil;
import com.velnetor.normallib.base.utils.StringUtil;

/**
 * The app's user info for the sent-history page's header: name and avatar.
 */
class UserInfoCallback implements IJrmfUserInfoProvider.Callback {
    private final SendRpCallback callback;

    UserInfoCallback(SendRpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUserInfo(String nickName, String avatar) {
        SendRpActivity activity = callback.activity;
        activity.nickNameView.setText(nickName);
        // Empty or blank avatar addresses are skipped, leaving the avatar view as it was.
        if (StringUtil.isNotEmpty(avatar)) {
            ImageLoadUtil.getInstance().loadImage(activity.avatarView, avatar);
        }
    }
}
