// Stand-in for the IM vendor's SDK enum com.netease.nimlib.sdk.StatusCode: only the constants the app reads.
package com.netease.nimlib.sdk;

/** The IM link's online status, as reported to AuthServiceObserver.observeOnlineStatus. */
public enum StatusCode {
    /** Signed out because the same account signed in on another client. */
    KICKOUT,
    /** Signed out by another client of the same account. */
    KICK_BY_OTHER_CLIENT
}
