// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser: only the members the app calls.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    /** The custom message's attachment from its JSON text; null when it cannot be read. */
    MsgAttachment parse(String attach);
}
