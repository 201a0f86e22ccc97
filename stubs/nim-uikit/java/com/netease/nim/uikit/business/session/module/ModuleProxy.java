// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.business.session.module.ModuleProxy: the
// chat screen as its actions reach it.
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    /** Sends the message through MsgService and shows it in the chat; false when not sent. */
    boolean sendMessage(IMMessage msg);
}
