// Stand-in internals of the IM SDK (no vendor counterpart): FriendService over POST /im/friend/... and
// /im/black/...; the lists are read from the IM cloud at once (the real SDK reads its synced
// local copy); a list that cannot be read is empty.
package com.netease.nimlib.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.FriendFieldEnum;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.friend.model.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FriendServiceImpl implements FriendService {

    private static final class FriendImpl implements Friend {
        final String account, alias;

        FriendImpl(String account, String alias) {
            this.account = account;
            this.alias = alias;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getAlias() {
            return alias;
        }
    }

    private static JsonObject body(String account) {
        JsonObject b = new JsonObject();
        b.addProperty("account", account);
        return b;
    }

    @Override
    public List<Friend> getFriends() {
        List<Friend> list = ImCloud.postJsonSync("/im/friend/list", new JsonObject(), reply -> {
            List<Friend> out = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonArray("friends")) {
                JsonObject o = e.getAsJsonObject();
                out.add(new FriendImpl(o.get("account").getAsString(), o.get("alias").getAsString()));
            }
            return out;
        });
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public boolean isMyFriend(String account) {
        return getFriendByAccount(account) != null;
    }

    @Override
    public Friend getFriendByAccount(String account) {
        // Each lookup fetches the whole friend list again over a blocking HTTP call on the
        // caller's thread, where the SDK answers from its local synced copy without a network
        // call.
        for (Friend f : getFriends()) {
            if (f.getAccount().equals(account)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> addFriend(AddFriendData data) {
        // Only the account and message are sent; the SDK's AddFriendData also carries a verify
        // type (direct add or request), which here makes no difference.
        JsonObject b = body(data.getAccount());
        b.addProperty("msg", data.getMsg() == null ? "" : data.getMsg());
        return ImCloud.postJson("/im/friend/add", b, reply -> null);
    }

    @Override
    public InvocationFuture<Void> deleteFriend(String account) {
        return ImCloud.postJson("/im/friend/delete", body(account), reply -> null);
    }

    @Override
    public InvocationFuture<Void> updateFriendFields(String account, Map<FriendFieldEnum, Object> fields) {
        JsonObject b = body(account);
        // Only the ALIAS field is sent, so other fields such as EXTENSION are dropped, and a map
        // without ALIAS sends an empty alias, unlike the SDK, which changes just the fields given.
        Object alias = fields == null ? null : fields.get(FriendFieldEnum.ALIAS);
        b.addProperty("alias", alias == null ? "" : String.valueOf(alias));
        return ImCloud.postJson("/im/friend/update", b, reply -> null);
    }

    @Override
    public List<String> getBlackList() {
        List<String> list = ImCloud.postJsonSync("/im/black/list", new JsonObject(), reply -> {
            List<String> out = new ArrayList<>();
            reply.getAsJsonArray("accounts").forEach(e -> out.add(e.getAsString()));
            return out;
        });
        return list != null ? list : new ArrayList<>();
    }

    @Override
    public boolean isInBlackList(String account) {
        return getBlackList().contains(account);
    }

    @Override
    public InvocationFuture<Void> addToBlackList(String account) {
        return ImCloud.postJson("/im/black/add", body(account), reply -> null);
    }

    @Override
    public InvocationFuture<Void> removeFromBlackList(String account) {
        return ImCloud.postJson("/im/black/remove", body(account), reply -> null);
    }
}
