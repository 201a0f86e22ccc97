// Stand-in internals of the IM SDK (no vendor counterpart): UserService over POST /im/user/get and
// /im/user/update, with a local cache of the fetched profiles.
package com.netease.nimlib.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UserServiceImpl implements UserService {

    private static final Gson GSON = new Gson();
    /**
     * The profiles are held only in this in-memory map, so getUserInfo gives null for an account
     * until a fetch in this process has cached it; the vendor SDK instead reads profiles from its
     * local database.
     */
    private static final Map<String, NimUserInfoImpl> CACHE = new ConcurrentHashMap<>();
    /** Counts the clears, so that a reply to a fetch made before the last sign-in is not cached. */
    private static final AtomicInteger CLEARS = new AtomicInteger();

    static void clearCache() {
        CLEARS.incrementAndGet();
        CACHE.clear();
    }

    @Override
    public NimUserInfo getUserInfo(String account) {
        return account == null ? null : CACHE.get(account);
    }

    @Override
    public InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        JsonArray list = new JsonArray();
        if (accounts != null) {
            for (String a : accounts) {
                list.add(a);
            }
        }
        JsonObject body = new JsonObject();
        body.add("accounts", list);
        final int clears = CLEARS.get();
        return ImCloud.postJson("/im/user/get", body, reply -> {
            List<NimUserInfo> users = new ArrayList<>();
            JsonElement arr = reply.get("users");
            if (arr != null && arr.isJsonArray()) {
                for (JsonElement e : arr.getAsJsonArray()) {
                    NimUserInfoImpl u = GSON.fromJson(e, NimUserInfoImpl.class);
                    if (u != null && u.account != null) {
                        if (clears == CLEARS.get()) {
                            CACHE.put(u.account, u);
                        }
                        users.add(u);
                    }
                }
            }
            return users;
        });
    }

    @Override
    public InvocationFuture<Void> updateUserInfo(final Map<UserInfoFieldEnum, Object> fields) {
        final JsonObject values = new JsonObject();
        if (fields != null) {
            for (Map.Entry<UserInfoFieldEnum, Object> e : fields.entrySet()) {
                if (e.getKey() != null) {
                    values.addProperty(key(e.getKey()), text(e.getValue()));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("fields", values);
        final String account = ImCloud.account();
        return ImCloud.postJson("/im/user/update", body, reply -> {
            NimUserInfoImpl cached = account == null ? null : CACHE.get(account);
            if (cached != null) {
                CACHE.put(account, apply(cached.copy(), values));
            }
            return null;
        });
    }

    private static String key(UserInfoFieldEnum field) {
        switch (field) {
            case Name: return "name";
            case AVATAR: return "avatar";
            case SIGNATURE: return "sign";
            case GENDER: return "gender";
            case EMAIL: return "email";
            case BIRTHDAY: return "birthday";
            case MOBILE: return "mobile";
            default: return "extension";
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof GenderEnum) {
            return String.valueOf(((GenderEnum) value).getValue());
        }
        return String.valueOf(value);
    }

    private static NimUserInfoImpl apply(NimUserInfoImpl u, JsonObject values) {
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            String v = e.getValue().getAsString();
            switch (e.getKey()) {
                case "name": u.name = v; break;
                case "avatar": u.avatar = v; break;
                case "sign": u.sign = v; break;
                case "email": u.email = v; break;
                case "birthday": u.birthday = v; break;
                case "mobile": u.mobile = v; break;
                case "extension": u.extension = v; break;
                case "gender":
                    try {
                        u.gender = Integer.parseInt(v.trim());
                    } catch (NumberFormatException ignored) {
                        // the cloud refuses it too
                    }
                    break;
                default: break;
            }
        }
        return u;
    }
}
