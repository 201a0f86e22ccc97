// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.auth.AuthServiceObserver: only the
// members the app calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

public interface AuthServiceObserver {
    /** Adds (register true) or removes an observer of the online status. */
    void observeOnlineStatus(Observer<StatusCode> observer, boolean register);
}
