// Stand-in internals of the IM SDK (no vendor counterpart): MsgService over POST /im/msg/send and
// /im/msg/history, with messages as the IM cloud keeps them.
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MsgServiceImpl implements MsgService {

    private static final Gson GSON = new Gson();

    /** Field names follow the cloud's JSON. */
    static final class Message implements IMMessage {
        private static final long serialVersionUID = 1L;
        String uuid, sessionId, fromAccount, content;
        String filePath;               // image, voice and video messages: the file's path
        int sessionType;
        long time;

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return SessionTypeEnum.typeOfValue(sessionType);
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public long getTime() {
            return time;
        }
    }

    public static IMMessage newMessage(String sessionId, SessionTypeEnum type, String content, long time) {
        Message m = new Message();
        m.uuid = UUID.randomUUID().toString();
        m.sessionId = sessionId;
        m.sessionType = type.getValue();
        m.fromAccount = ImCloud.account();
        m.content = content;
        m.time = time;
        return m;
    }

    /** A message of a file (image, voice, video): its text and the file's path. */
    public static IMMessage newFileMessage(String sessionId, SessionTypeEnum type, String content, java.io.File file) {
        Message m = (Message) newMessage(sessionId, type, content, System.currentTimeMillis());
        m.filePath = file.getPath();
        return m;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return ImCloud.postJson("/im/msg/send", GSON.toJsonTree(message).getAsJsonObject(), reply -> null);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        JsonObject b = new JsonObject();
        b.addProperty("sessionId", anchor.getSessionId());
        b.addProperty("sessionType", anchor.getSessionType().getValue());
        b.addProperty("before", anchor.getTime());
        b.addProperty("limit", limit);
        return ImCloud.postJson("/im/msg/history", b, reply -> {
            List<IMMessage> out = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonArray("messages")) {
                out.add(GSON.fromJson(e, Message.class));
            }
            return out;
        });
    }
}
