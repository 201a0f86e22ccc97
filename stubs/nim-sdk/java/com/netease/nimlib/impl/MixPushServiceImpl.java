// Stand-in internals of the IM SDK (no vendor counterpart): MixPushService, with no push channel
// behind it, so enabling or disabling push succeeds at once.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.mixpush.MixPushService;

public final class MixPushServiceImpl implements MixPushService {

    @Override
    public InvocationFuture<Void> enable(boolean enable) {
        CallFuture<Void> future = new CallFuture<>();
        future.succeed(null);
        return future;
    }
}
