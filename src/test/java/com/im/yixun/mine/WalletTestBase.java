/*
 * Gives wallet tests a freshly registered user, with its token stored under access_token the way
 * the app reads it. It also supplies helpers for ID numbers, code inputs, reading text and backend
 * calls that carry the token. signIn must run before api, because api sends the token header and
 * phone, token and account stay null until then.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.im.yixun.AppTestBase;
import com.im.yixun.utils.SharedPreferencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A signed-in new user (its token stored as the app stores it), and helpers for the wallet screens.
 */
public abstract class WalletTestBase extends AppTestBase {

    protected static final String NAME = "张小明";

    protected String phone;
    protected String token;
    protected String account;

    /** Registers a new user on the server and stores its access token as the login screens do. */
    protected void signIn() throws Exception {
        phone = newPhone();
        JsonObject user = registerUser(phone, "abc12345");
        token = user.get("token").getAsString();
        // axCode sits under results in the registration reply, not at its top level.
        account = user.getAsJsonObject("results").get("axCode").getAsString();
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putSP("access_token", token);
    }

    /** An 18-character ID number with the right check character, born on the given day. */
    protected static String idNumber(String birthday, String sequence) {
        // birthday and sequence must add 11 digits to make the 17-character body. Shorter input
        // makes charAt throw, and non-digits give wrong sums.
        String body = "110105" + birthday + sequence;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // The weighted sum mod 11 picks the check character. For birthday 19900101 and sequence
        // 123 the sum is 142, 142 % 11 = 10, and index 10 is 2, giving 110105199001011232.
        return body + "10X98765432".charAt(sum % 11);
    }

    /** Types a code into a VerificationCodeInputView, as the user would. */
    protected static void typeCode(View codeView, String code) {
        ((TextView) ((ViewGroup) codeView).getChildAt(0)).setText(code);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A backend call with the user's token. */
    protected JsonObject api(String method, String path, Map<String, ?> body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for an error status, so a failing call fails the test
        // instead of returning a reply.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
