// Stand-in for the IM vendor's UI kit user-info provider: serves NimUserInfo through the SDK's UserService.
package com.netease.nim.uikit.impl.provider;

import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;

public class DefaultUserInfoProvider implements IUserInfoProvider<NimUserInfo> {

    @Override
    public NimUserInfo getUserInfo(String account) {
        return NIMClient.getService(UserService.class).getUserInfo(account);
    }

    /** Success gives code 200 and the profile; an unknown account gives (false, null, 404). */
    @Override
    public void getUserInfoAsync(String account, final SimpleCallback<NimUserInfo> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(Collections.singletonList(account))
                .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        if (callback == null) {
                            return;
                        }
                        if (code == 200 && result != null && !result.isEmpty()) {
                            callback.onResult(true, result.get(0), 200);
                        } else {
                            callback.onResult(false, null, code == 200 ? 404 : code);
                        }
                    }
                });
    }
}
