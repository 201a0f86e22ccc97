// Stand-in for the IM vendor's SDK interface com.netease.nimlib.sdk.msg.MsgService: only the members the app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** Sends the message (a file message uploads its file first). */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** At most limit messages of the anchor's session sent before the anchor's time, oldest first. */
    InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist);

    /** The signed-in account's conversations, each as its newest message, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    /** The parser of every custom message's attachment; register once, at start. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);

    /** Keeps the message's changed attachment for this account (its local copy of the message). */
    void updateIMMessage(IMMessage message);

    /** Keeps the message's changed status for this account. */
    void updateIMMessageStatus(IMMessage message);

    /** Downloads a file message's file to its FileAttachment.getPathForSave(). */
    AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb);

    /** Tells the sender of a team message sent with a read receipt that this account has read it. */
    InvocationFuture<Void> sendTeamMessageReceipt(IMMessage message);
}
