/*
 * Looks up a user's nickname and avatar by id, answering through Callback instead of returning
 * them.
 */
package com.velnetor.normallib.base.interfaces;

/**
 * The app's source of a user's name and avatar for the red-packet pages.
 */
public interface IJrmfUserInfoProvider {

    void getUserInfo(String userId, Callback callback);

    interface Callback {
        void onUserInfo(String nickName, String avatar);
    }
}
