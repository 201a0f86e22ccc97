// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.api.model.session.SessionEventListener:
// only the event the app handles.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    /** The user asked who has read a message sent with a read receipt (long-press on it). */
    void onAckMsgClicked(Context context, IMMessage message);
}
