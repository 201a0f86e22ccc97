// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.SystemMessageService: only the members the app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

public interface SystemMessageService {
    /** The signed-in account's notices, newest first. */
    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int limit);

    /** The number of unread notices, read at once (0 when it cannot be read). */
    int querySystemMessageUnreadCountBlock();

    /** Marks every notice read. */
    void resetSystemMessageUnreadCount();
}
