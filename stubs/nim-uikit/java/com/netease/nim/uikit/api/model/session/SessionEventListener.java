// Stand-in for the IM vendor's UI kit interface com.netease.nim.uikit.api.model.session.SessionEventListener:
// only the events the app handles.
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    /** The user asked who has read a message sent with a read receipt (long-press on it). */
    void onAckMsgClicked(Context context, IMMessage message);

    /** The user chose "收藏" in a message's long-press menu. */
    void onCollectClicked(Context context, IMMessage message);

    /** The user chose "举报" in a message's long-press menu. */
    void onReportClicked(Context context, IMMessage message);

    /** The message's favourites type, which the long-press menu is given. */
    String getCollectType(IMMessage message);
}
