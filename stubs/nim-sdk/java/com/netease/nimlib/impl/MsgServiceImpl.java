// Stand-in internals of the IM SDK (no vendor counterpart): MsgService over POST /im/msg/..., with messages as
// the IM cloud keeps them (files go to /im/nos/upload first).
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class MsgServiceImpl implements MsgService {

    private static final Gson GSON = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static volatile MsgAttachmentParser customParser;
    /**
     * The local files of the file messages sent from this device (account + uuid -> path), as each
     * account's local database in the SDK keeps them.
     */
    private static final Map<String, String> LOCAL_PATHS = new ConcurrentHashMap<>();

    /**
     * Field names follow the cloud's JSON; the attachment is read from attach when first asked for. The
     * newest message of a conversation is also its RecentContact.
     */
    static final class Message implements ChatRoomMessage, RecentContact {
        private static final long serialVersionUID = 1L;
        String uuid, sessionId, fromAccount, content;
        String filePath;               // image, voice and video messages: the file's path
        long duration;                 // voice and video messages: the length in ms
        int sessionType, msgType;
        long time;
        String attach;
        boolean needAck;
        CustomMessageConfig config;
        transient MsgAttachment attachment;
        transient boolean parsed;

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public String getContactId() {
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

        @Override
        public MsgTypeEnum getMsgType() {
            return MsgTypeEnum.typeOfValue(msgType);
        }

        @Override
        public MsgAttachment getAttachment() {
            if (!parsed) {
                parsed = true;
                attachment = parse(this);
            }
            return attachment;
        }

        @Override
        public void setAttachment(MsgAttachment attachment) {
            this.attachment = attachment;
            this.parsed = true;
            this.attach = attachment == null ? null : attachment.toJson(false);
        }

        @Override
        public AttachStatusEnum getAttachStatus() {
            MsgAttachment a = getAttachment();
            if (a instanceof FileAttachment) {
                FileAttachment f = (FileAttachment) a;
                boolean here = f.getPath() != null
                        || (f.getPathForSave() != null && new File(f.getPathForSave()).exists());
                return here ? AttachStatusEnum.transferred : AttachStatusEnum.def;
            }
            return AttachStatusEnum.transferred;
        }

        @Override
        public void setMsgAck() {
            needAck = true;
        }

        @Override
        public boolean needMsgAck() {
            return needAck;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return config;
        }
    }

    private static MsgAttachment parse(Message m) {
        if (m.filePath != null) {
            switch (m.getMsgType()) {
                case image:
                    return new ImageAttachment(m.filePath);
                case audio:
                    return new AudioAttachment(m.filePath, m.duration);
                case video:
                    return new VideoAttachment(m.filePath, m.duration);
                default:
                    break;
            }
        }
        if (m.attach == null) {
            return null;
        }
        if (m.getMsgType() == MsgTypeEnum.file) {
            try {
                FileAttachment f = FileAttachment.fromJson(m.attach);
                f.setPath(LOCAL_PATHS.get(ImCloud.account() + "/" + m.uuid));
                return f;
            } catch (RuntimeException e) {
                return null;
            }
        }
        if (m.getMsgType() == MsgTypeEnum.custom && customParser != null) {
            return customParser.parse(m.attach);
        }
        return null;
    }

    public static Message newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                     MsgAttachment attachment, CustomMessageConfig config) {
        Message m = new Message();
        m.uuid = UUID.randomUUID().toString();
        m.sessionId = sessionId;
        m.sessionType = type.getValue();
        m.msgType = msgType.getValue();
        m.fromAccount = ImCloud.account();
        m.content = content;
        m.time = System.currentTimeMillis();
        m.config = config;
        if (attachment != null) {
            m.setAttachment(attachment);
        }
        return m;
    }

    public static void setTime(IMMessage m, long time) {
        ((Message) m).time = time;
    }

    /** A message of a file (image, voice, video): its text and the file's path. */
    public static IMMessage newFileMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                           File file, long duration) {
        Message m = newMessage(sessionId, type, msgType, content, null, null);
        m.filePath = file.getPath();
        m.duration = duration;
        return m;
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        final Message m = (Message) message;
        MsgAttachment a = m.getAttachment();
        if (!(a instanceof FileAttachment) || ((FileAttachment) a).getUrl() != null) {
            return post(m);
        }
        final FileAttachment file = (FileAttachment) a;
        final CallFuture<Void> done = new CallFuture<>();
        new NosServiceImpl().upload(new File(file.getPath()), null).setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String url) {
                file.setUrl(url);
                LOCAL_PATHS.put(ImCloud.account() + "/" + m.uuid, file.getPath());
                m.setAttachment(file);
                post(m).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        done.succeed(null);
                    }

                    @Override
                    public void onFailed(int code) {
                        done.fail(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        done.error(exception);
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                done.fail(code);
            }

            @Override
            public void onException(Throwable exception) {
                done.error(exception);
            }
        });
        return done;
    }

    private static CallFuture<Void> post(Message m) {
        JsonObject body = GSON.toJsonTree(m).getAsJsonObject();
        MsgAttachment a = m.getAttachment();
        if (a != null && a.toJson(true) != null) {
            body.addProperty("attach", a.toJson(true));
        }
        return ImCloud.postJsonInOrder("/im/msg/send", body, reply -> null);
    }

    /**
     * The persist flag is ignored in this stub, so pulled messages are only returned and never
     * stored, whereas the SDK saves them to its local database when persist is true.
     */
    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        JsonObject b = new JsonObject();
        b.addProperty("sessionId", anchor.getSessionId());
        b.addProperty("sessionType", anchor.getSessionType().getValue());
        b.addProperty("before", anchor.getTime());
        b.addProperty("limit", limit);
        return ImCloud.postJson("/im/msg/history", b, reply -> new ArrayList<IMMessage>(messages(reply)));
    }

    /** The reply's messages. */
    private static List<Message> messages(JsonObject reply) {
        List<Message> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("messages")) {
            out.add(GSON.fromJson(e, Message.class));
        }
        return out;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return ImCloud.postJson("/im/msg/recent", new JsonObject(), reply -> new ArrayList<RecentContact>(messages(reply)));
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        customParser = parser;
    }

    /**
     * In this stub the attachment is posted to the cloud through /im/msg/update, whereas the SDK's
     * updateIMMessage only rewrites the message in its local database.
     */
    @Override
    public void updateIMMessage(IMMessage message) {
        Message m = (Message) message;
        MsgAttachment a = m.getAttachment();
        JsonObject b = new JsonObject();
        b.addProperty("uuid", m.uuid);
        b.addProperty("attach", a == null ? null : a.toJson(false));
        ImCloud.postJson("/im/msg/update", b, reply -> null);
    }

    @Override
    public void updateIMMessageStatus(IMMessage message) {
        // the stand-in keeps no status apart from the attachment
    }

    /**
     * The thumb flag is ignored in this stub, so the whole file at the attachment's url is always
     * saved to getPathForSave, whereas the SDK downloads only a thumbnail of an image or video
     * when thumb is true.
     */
    @Override
    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        final CallFuture<Void> future = new CallFuture<>();
        MsgAttachment a = message.getAttachment();
        if (!(a instanceof FileAttachment) || ((FileAttachment) a).getUrl() == null) {
            future.fail(414);
            return future;
        }
        final FileAttachment f = (FileAttachment) a;
        Call call = HTTP.newCall(new Request.Builder().url(f.getUrl()).build());
        future.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                future.error(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        future.fail(r.code());
                        return;
                    }
                    File out = new File(f.getPathForSave());
                    File tmp = new File(out.getPath() + ".part");
                    out.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream os = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                    if (!tmp.renameTo(out)) {
                        throw new IOException("cannot keep " + out);
                    }
                    future.succeed(null);
                } catch (IOException e) {
                    future.error(e);
                }
            }
        });
        return future;
    }

    @Override
    public InvocationFuture<Void> sendTeamMessageReceipt(IMMessage message) {
        JsonObject b = new JsonObject();
        b.addProperty("uuid", message.getUuid());
        return ImCloud.postJson("/im/msg/receipt", b, reply -> null);
    }
}
