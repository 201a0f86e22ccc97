/*
 * Helpers for Robolectric tests of the chat screen. They set up backend and IM state (accounts
 * made friends, groups created, a wallet recharge driven through JSON calls), open SessionActivity
 * on a session, and reach its message list and action buttons by fixed child positions. api and
 * results carry every backend step: api sends a JSON body with the account's token and parses the
 * JSON reply, and results asserts errorCode 0 before handing back the results element. Every view
 * helper goes through root, so all of them rely on the list being the root's second child and the
 * button strip its fourth.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.im.yixun.ContactTestBase;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The kit's chat screen as a user meets it: opened on a session, its message list, its action
 * buttons; and a paid recharge, whose notice the wallet service posts into a chat.
 */
public abstract class ChatTestBase extends ContactTestBase {

    /**
     * A paid recharge of an offered amount (such as "100元") as the wallet makes it: real-name check, pay
     * password, a bound card, the order confirmed with the bank's SMS code; then the test's own call to
     * the payment stand-in marks it paid.
     */
    protected static void rechargePaid(Account a, String amount) throws Exception {
        // The same card and mobile are used for the binding and for the recharge, and
        // smsCode(mobile) is read twice, so both confirmations take the code sent to this one
        // number.
        String card = "6214830000000009", mobile = newPhone();
        results(api(a, "/api/app/account/realName", Map.of("userName", "张小明", "certNo", "11010519491231002X")));
        // The pay password set here must equal the literal the recharge call sends below, or the
        // recharge is refused.
        results(api(a, "/api/app/account/initPayPassword", Map.of("password", "135790")));
        // addBankCard's results is a bare string: the order id that submitAddBankCard must send
        // back as ncountOrderId together with the SMS code.
        String order = results(api(a, "/api/app/accountBank/addBankCard", Map.of("bankCardNo", card, "mobile", mobile))).getAsString();
        results(api(a, "/api/app/accountBank/submitAddBankCard", Map.of("bankCardNo", card, "ncountOrderId", order, "smsCode", smsCode(mobile))));
        // After the single binding above, index 0 is expected to be that card, and its
        // bindCardAgrNo is what the recharge charges; an empty array would throw here.
        String agr = results(api(a, "/api/app/accountBank/getBankCard", Map.of())).getAsJsonArray().get(0).getAsJsonObject()
                .get("bindCardAgrNo").getAsString();
        // The offered amount label goes in unchanged as businessType, and the reply's bizNo names
        // the order for both the confirmation and the /stub/pay call.
        String bizNo = results(api(a, "/api/app/recharge/recharge", Map.of("businessType", amount, "cardAgrNo", agr, "password", "135790")))
                .getAsJsonObject().get("bizNo").getAsString();
        results(api(a, "/api/app/recharge/rechargeOk", Map.of("orderId", bizNo, "smsCode", smsCode(mobile))));
        // Goes through http rather than api, so no account token is sent with this call.
        assertEquals(0, http("GET", "/stub/pay?bizNo=" + bizNo, null).get("errorCode").getAsInt());
    }

    /** A backend call with the account's token. */
    protected static JsonObject api(Account a, String path, Map<String, ?> body) throws Exception {
        // BASE is simply prefixed, so path must begin with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // A null body means GET with nothing written; any map, even an empty one, means POST with
        // its JSON, so getBankCard above with Map.of() posts {}.
        c.setRequestMethod(body == null ? "GET" : "POST");
        c.setRequestProperty("token", a.token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Gson turns the map into JSON, so a String array value becomes a JSON array; the
            // headers are set before this write because opening the output stream commits them.
            c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP status of 400 or above, so such a reply fails the test
        // here rather than returning an error JSON; try-with-resources closes the stream.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** The reply's results, once its errorCode says it succeeded. */
    private static JsonElement results(JsonObject reply) {
        // The reply's own text is the failure message, so a failed step shows the server's answer;
        // a reply with no errorCode throws NullPointerException instead.
        assertEquals(reply.toString(), 0, reply.get("errorCode").getAsInt());
        return reply.get("results");
    }

    /** Makes the two accounts friends (the signed-in one adds the other). */
    protected static void befriend(Account me, Account other) {
        signIn(me);
        // signIn comes first so the add is made by me; DIRECT_ADD is sent with an empty message.
        await(NIMClient.getService(FriendService.class).addFriend(new AddFriendData(other.axCode, VerifyType.DIRECT_ADD, "")));
    }

    /** A group owned by the first account, with the others as members; its id. */
    protected static String newTeam(Account owner, Account... members) {
        signIn(owner);
        // Members are listed by axCode, and the owner is not added to the list because the team is
        // created by the signed-in owner.
        java.util.List<String> accounts = new java.util.ArrayList<>();
        for (Account m : members) {
            accounts.add(m.axCode);
        }
        Map<com.netease.nimlib.sdk.team.constant.TeamFieldEnum, java.io.Serializable> fields = new java.util.HashMap<>();
        // Only the name is set, and every team gets the same one, so callers must tell teams apart
        // by the returned id.
        fields.put(com.netease.nimlib.sdk.team.constant.TeamFieldEnum.Name, "群");
        // Creates an Advanced team with an empty post text and takes the id from the created team
        // in await's result.
        return await(NIMClient.getService(com.netease.nimlib.sdk.team.TeamService.class).createTeam(fields,
                com.netease.nimlib.sdk.team.constant.TeamTypeEnum.Advanced, "", accounts)).getTeam().getId();
    }

    /**
     * Opens the chat as whichever account is signed in; sessionId is the other party's axCode for
     * P2P or a team id for Team, and the type travels as its int value. setup() takes the activity
     * through create, start and resume, so its views exist on return.
     */
    protected static SessionActivity openChat(String sessionId, SessionTypeEnum type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra(SessionActivity.EXTRA_ACCOUNT, sessionId)
                .putExtra(SessionActivity.EXTRA_TYPE, type.getValue());
        return Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
    }

    /**
     * The first child of the content frame is cast to the screen's root LinearLayout; every lookup
     * below depends on this cast and on fixed child positions.
     */
    private static LinearLayout root(SessionActivity chat) {
        return (LinearLayout) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected static ListView list(SessionActivity chat) {
        // Child 1 of the root is taken to be the message list.
        return (ListView) root(chat).getChildAt(1);
    }

    protected static MsgAdapter messages(SessionActivity chat) {
        return (MsgAdapter) list(chat).getAdapter();
    }

    /** Waits until the chat lists n messages. */
    protected static MsgAdapter waitForMessages(SessionActivity chat, int n) {
        // The adapter is fetched once, and the polling reads that same instance.
        MsgAdapter adapter = messages(chat);
        waitFor(n + " messages", () -> {
            // While fewer than n rows are listed, each poll calls load again so messages that
            // arrive after the screen opened get listed; only exactly n ends the wait, so more
            // than n never satisfies it.
            if (adapter.getCount() < n) {
                chat.load();
            }
            return adapter.getCount() == n;
        });
        return adapter;
    }

    /** Waits until the row reads so ("sender's name: text"; names are fetched after the list). */
    protected static void waitForRow(SessionActivity chat, int position, String text) {
        // The item is read again on every poll, so a row whose text changes after the list loads
        // is caught once it matches.
        waitFor("row " + text, () -> text.equals(messages(chat).getItem(position)));
    }

    /** The row of the message, laid out as the list shows it. */
    protected static View row(SessionActivity chat, int position) {
        ListView list = list(chat);
        // With no convertView the adapter builds a new view, which is not the one the ListView
        // shows; asserts see its state as of this call.
        View row = messages(chat).getView(position, null, list);
        // The width is at most 1080 px and the height unbounded, so the row takes its natural
        // height; the layout at that size gives child views real bounds.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** Taps the row as the list does (its item click). */
    protected static void tapRow(SessionActivity chat, int position) {
        ListView list = list(chat);
        // The position is passed as both position and id, which assumes the adapter's item id
        // equals its position.
        list.performItemClick(row(chat, position), position, position);
    }

    /** Taps the action button with that title. */
    protected static void tapAction(SessionActivity chat, int titleRes) {
        // Child 3 of the root is a HorizontalScrollView whose single child holds the buttons;
        // every child is cast to Button, so any other view type throws ClassCastException.
        LinearLayout buttons = (LinearLayout) ((HorizontalScrollView) root(chat).getChildAt(3)).getChildAt(0);
        String title = chat.getString(titleRes);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            // contentEquals compares against the button's CharSequence text, so styled text still
            // matches.
            if (title.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        // Reached only when no title matched; assertNotNull on null always fails, and the message
        // names the missing title.
        assertNotNull("no action " + title, null);
    }

    /** The titles of the chat's action buttons, in order. */
    protected static String actionTitles(SessionActivity chat) {
        LinearLayout buttons = (LinearLayout) ((HorizontalScrollView) root(chat).getChildAt(3)).getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // No comma before the first title, so two buttons give "A,B" and no buttons give an
            // empty string.
            sb.append(i == 0 ? "" : ",").append(((Button) buttons.getChildAt(i)).getText());
        }
        return sb.toString();
    }
}
