// Stand-in for the IM vendor's UI kit class com.netease.nim.uikit.api.NimUIKit: only the members the app calls.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.provider.DefaultTeamProvider;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.impl.ImCloud;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public final class NimUIKit {

    private static Context context;
    private static String account;
    private static final IUserInfoProvider<NimUserInfo> USER_INFO_PROVIDER = new DefaultUserInfoProvider();
    private static final TeamProvider TEAM_PROVIDER = new DefaultTeamProvider();

    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> VIEW_HOLDERS =
            new LinkedHashMap<>();
    private static SessionCustomization p2pCustomization;
    private static SessionCustomization teamCustomization;
    private static SessionEventListener sessionListener;

    private NimUIKit() {
    }

    /** Messages whose attachment is of that class are shown in the chat through that holder. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        VIEW_HOLDERS.put(attach, viewHolder);
    }

    /** The holders registered, in order (the chat list's row kinds). */
    public static Collection<Class<? extends MsgViewHolderBase>> getMsgItemViewHolders() {
        return new LinkedHashSet<>(VIEW_HOLDERS.values());
    }

    /** The holder of the attachment class or of its nearest registered superclass; null if none. */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(Class<?> attach) {
        for (Class<?> c = attach; c != null; c = c.getSuperclass()) {
            Class<? extends MsgViewHolderBase> h = VIEW_HOLDERS.get(c);
            if (h != null) {
                return h;
            }
        }
        return null;
    }

    /** What every one-to-one chat screen adds (its actions). */
    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    /** What every group chat screen adds (its actions). */
    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    public static SessionCustomization getCommonP2PSessionCustomization() {
        return p2pCustomization;
    }

    public static SessionCustomization getCommonTeamSessionCustomization() {
        return teamCustomization;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    /**
     * Starts the kit once, from Application.onCreate, after NIMClient.init: keeps the
     * application context and takes the SDK's signed-in account (a saved login) as the kit's.
     */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
        // The kit's own init also sets up its caches and data providers; this stub keeps only the
        // context and takes the saved account.
        account = ImCloud.account();
    }

    /** Signs in through AuthService; on success the kit's account is set before the callback runs. */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                setAccount(param.getAccount());
                if (callback != null) {
                    callback.onSuccess(param);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
        return future;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static Context getContext() {
        return context;
    }

    public static IUserInfoProvider<NimUserInfo> getUserInfoProvider() {
        return USER_INFO_PROVIDER;
    }

    public static TeamProvider getTeamProvider() {
        return TEAM_PROVIDER;
    }

    /** Opens the contact picker; its result (RESULT_DATA) goes to the activity that the context is. */
    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(ContactSelectActivity.EXTRA_DATA, option);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Opens the chat with the account. */
    public static void startP2PSession(Context context, String account) {
        SessionActivity.start(context, account, SessionTypeEnum.P2P);
    }

    /** Opens the chat of the team. */
    public static void startTeamSession(Context context, String teamId) {
        SessionActivity.start(context, teamId, SessionTypeEnum.Team);
    }
}
