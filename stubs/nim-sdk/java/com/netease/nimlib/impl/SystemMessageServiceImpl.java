// Stand-in internals of the IM SDK (no vendor counterpart): SystemMessageService over POST /im/sysmsg/...
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public final class SystemMessageServiceImpl implements SystemMessageService {

    private static final Gson GSON = new Gson();

    /**
     * In this stub, offset and limit are applied to the whole list the cloud returns, whereas the
     * SDK reads the requested page from its local database.
     */
    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessages(final int offset, final int limit) {
        return ImCloud.postJson("/im/sysmsg/list", new JsonObject(), reply -> {
            List<SystemMessage> out = new ArrayList<>();
            int i = 0;
            for (JsonElement e : reply.getAsJsonArray("messages")) {
                if (i++ >= offset && out.size() < limit) {
                    out.add(GSON.fromJson(e, SystemMessage.class));
                }
            }
            return out;
        });
    }

    @Override
    public int querySystemMessageUnreadCountBlock() {
        Integer n = ImCloud.postJsonSync("/im/sysmsg/unread", new JsonObject(), reply -> reply.get("count").getAsInt());
        return n == null ? 0 : n;
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        ImCloud.postJsonSync("/im/sysmsg/reset", new JsonObject(), reply -> null);
    }
}
