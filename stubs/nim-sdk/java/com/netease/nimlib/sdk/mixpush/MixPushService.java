// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.mixpush.MixPushService (the
// phone makers' push channels): only the members the app calls.
package com.netease.nimlib.sdk.mixpush;

import com.netease.nimlib.sdk.InvocationFuture;

public interface MixPushService {
    /** Turns offline push on or off; here it always succeeds. */
    InvocationFuture<Void> enable(boolean enable);
}
