/*
 * Gives the contacts tests real accounts and a way to act as each one. newAccount registers a
 * fresh phone and, when given a name, signs in to set the IM nickname. signIn writes the account
 * wherever the app reads it after a login, then waits for the IM login callback. Signing in is
 * global, so the last signIn decides whose view every activity built afterwards shows.
 */
package com.im.yixun;

import com.google.gson.JsonObject;
import com.im.yixun.config.preference.Preferences;
import com.im.yixun.utils.SharedPreferencesUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Accounts for the contacts tests: registered on the server, signed in as the app does after a
 * login (saved login, backend token, IM sign-in).
 */
public abstract class ContactTestBase extends AppTestBase {

    /** A registered account: IM account, number, backend token, IM token. */
    protected static final class Account {
        public final String axCode, txNo, token, imToken;

        /**
         * Takes the IDs and the IM token from the response's results object and the backend token
         * from its top level; a missing field throws.
         */
        Account(JsonObject login) {
            JsonObject r = login.getAsJsonObject("results");
            axCode = r.get("axCode").getAsString();
            txNo = r.get("txNo").getAsString();
            imToken = r.get("imToken").getAsString();
            token = login.get("token").getAsString();
        }
    }

    /** Registers a new account with this IM name. */
    protected static Account newAccount(String name) throws Exception {
        Account a = new Account(registerUser(newPhone(), "abc12345"));
        // A null name only registers; otherwise the account stays signed in afterwards, so callers
        // sign in again as whoever they need.
        if (name != null) {
            signIn(a);
            await(NIMClient.getService(UserService.class).updateUserInfo(
                    Collections.singletonMap(UserInfoFieldEnum.Name, name)));
        }
        return a;
    }

    /** Signs the app in as the account. */
    protected static void signIn(Account a) {
        // The saved login and backend token are written before the IM login so that app code
        // started later finds this account.
        Preferences.saveUserAccount(a.axCode);
        Preferences.saveUserToken(a.imToken);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("access_token", a.token);
        DemoCache.setAccount(a.axCode);
        boolean[] done = new boolean[1];
        NimUIKit.login(new LoginInfo(a.axCode, a.imToken, null, 0), new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
                // Only code 200 sets the flag, so a failed login never ends the wait below.
                done[0] = code == 200;
            }
        });
        waitFor("IM sign-in", () -> done[0]);
    }

    /** Waits for an SDK call made directly by a test to succeed; returns its result. */
    protected static <T> T await(InvocationFuture<T> future) {
        Object[] out = new Object[1];
        int[] code = new int[1];
        future.setCallback(new RequestCallbackWrapper<T>() {
            @Override
            public void onResult(int c, T result, Throwable exception) {
                code[0] = c;
                out[0] = result;
            }
        });
        // Any nonzero code ends the wait; a code other than 200 then fails the test, and the
        // unchecked cast returns whatever result the callback stored.
        waitFor("an SDK call", () -> code[0] != 0);
        if (code[0] != 200) {
            throw new AssertionError("SDK call failed: " + code[0]);
        }
        @SuppressWarnings("unchecked") T t = (T) out[0];
        return t;
    }
}
