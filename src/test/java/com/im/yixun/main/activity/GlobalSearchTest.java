/*
 * Creates one friend and one advanced group through the IM SDK, then opens GlobalSearchActivity
 * from the main screen's search entry and types queries. Friend matches are in the list as soon as
 * the text is set. The group match is waited for, so group lookup completes later than the friend
 * filter. Each result row is clicked to check its target: a friend opens the profile, and a group
 * opens its chat addressed by team id. A query matching nothing empties the list and shows the
 * empty tip.
 */
package com.im.yixun.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Search from the contacts tab: friends by name (or its pinyin) and groups by name.
 */
public class GlobalSearchTest extends ContactTestBase {

    /**
     * Renders row 0 fresh from the adapter, with no recycled view, and reads the text of the given
     * child. Callers check the count first so that row exists.
     */
    private static String rowText(ListView list, int id) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void findsFriendsAndGroups() throws Exception {
        Account zhang = newAccount("张三");
        Account me = newAccount("Me");
        signIn(me);
        // The friend and the group exist before the main screen starts. The group's only invitee
        // besides the creator is 张三.
        await(NIMClient.getService(FriendService.class).addFriend(new AddFriendData(zhang.axCode, VerifyType.DIRECT_ADD, "")));
        Map<TeamFieldEnum, Serializable> fields = Collections.singletonMap(TeamFieldEnum.Name, "周末爬山群");
        String tid = await(NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, "",
                List.of(zhang.axCode))).getTeam().getId();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the count ensures the friend list has loaded, so the search has names to
        // match.
        waitFor("the friend list", () -> "1位联系人".equals(((TextView) main.findViewById(R.id.count)).getText().toString()));
        click(main, R.id.search_mian);
        Intent intent = shadowOf(main).getNextStartedActivity();
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
        ListView list = search.findViewById(R.id.list);
        EditText box = search.findViewById(R.id.search_edit);

        // zhang matches 张三 through the name's pinyin, not its characters.
        box.setText("zhang");
        assertEquals(1, list.getCount());
        assertEquals("张三", rowText(list, R.id.name));
        // A click on a freshly built row only works because the adapter attaches the row's
        // listener in getView.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        box.setText("爬山");
        waitFor("the group", () -> list.getCount() == 1);
        assertEquals("周末爬山群", rowText(list, R.id.name));
        list.getAdapter().getView(0, null, list).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        // A group chat is addressed by putting the team id in the account extra.
        assertEquals(tid, chat.getStringExtra(SessionActivity.EXTRA_ACCOUNT));

        box.setText("nobody");
        // A query that matches nothing leaves no rows at all, with no header or placeholder row.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.empty_tip).getVisibility());
    }
}
