// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.attachment.MsgAttachment: only the members the app calls.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** The attachment as the JSON text the message carries (send: the form put on the wire). */
    String toJson(boolean send);
}
