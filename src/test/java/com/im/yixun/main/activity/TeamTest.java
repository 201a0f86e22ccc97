/*
 * Runs a group's lifecycle end to end against the IM SDK. Me creates a group through the "+" popup
 * and the contact picker, whose result is handed back to MainActivity. MainActivity announces
 * success and opens the team chat. The group then appears under 我的群组 with a three-member name and
 * count, and opens the same chat. Dave, who is not a friend, signs in and joins by team id through
 * AdvancedTeamJoinActivity, bringing the group to four members. A repeat join only opens the chat,
 * and an unknown id is reported missing.
 */
package com.im.yixun.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.team.activity.AdvancedTeamJoinActivity;
import com.netease.nim.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Groups: a group of three made from the "+" menu and listed under "我的群组", opening its chat;
 * joining a group by id.
 */
public class TeamTest extends ContactTestBase {

    @Test
    public void createListOpenAndJoin() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account dave = newAccount("Dave");
        Account me = newAccount("Me");
        signIn(me);
        FriendService friends = NIMClient.getService(FriendService.class);
        // Only Bob and Carol become friends, so they are the picker's only candidates and Dave
        // stays outside the group.
        await(friends.addFriend(new AddFriendData(bob.axCode, VerifyType.DIRECT_ADD, "")));
        await(friends.addFriend(new AddFriendData(carol.axCode, VerifyType.DIRECT_ADD, "")));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.add_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.create_group).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ContactSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result is later delivered with this same request intent, so MainActivity receives it
        // under the request code it chose, 2.
        assertEquals(2, pick.requestCode);

        ContactSelectActivity picker = Robolectric.buildActivity(ContactSelectActivity.class, pick.intent).setup().get();
        // The picker's rows are reached by position: the content frame's first child is a
        // ScrollView, whose first child holds the rows.
        ViewGroup rows = (ViewGroup) ((ScrollView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Every CheckBox among the rows is checked, which selects both friends.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof CheckBox) {
                ((CheckBox) rows.getChildAt(i)).setChecked(true);
            }
        }
        // The last row child is clicked as the confirm control; the next line checks that it set
        // RESULT_OK.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is handed to main by hand, paired with the original request.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitForToast("创建群成功");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SessionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(SessionTypeEnum.Team.getValue(), chat.getIntExtra(SessionActivity.EXTRA_TYPE, -1));
        String tid = chat.getStringExtra(SessionActivity.EXTRA_ACCOUNT);

        click(main, R.id.my_group);
        Intent teams = shadowOf(main).getNextStartedActivity();
        assertEquals(TeamListActivity.class.getName(), teams.getComponent().getClassName());
        TeamListActivity teamList = Robolectric.buildActivity(TeamListActivity.class, teams).setup().get();
        ListView list = teamList.findViewById(R.id.list);
        waitFor("the group", () -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The shown name joins the members' names with the creator first, and the description
        // gives the member count.
        assertEquals("Me、Bob、Carol", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("3人", ((TextView) row.findViewById(R.id.desc)).getText().toString());
        row.performClick();
        Intent teamChat = shadowOf(teamList).getNextStartedActivity();
        assertEquals(tid, teamChat.getStringExtra(SessionActivity.EXTRA_ACCOUNT));

        // Dave joins by id
        signIn(dave);
        AdvancedTeamJoinActivity.start(main, tid);
        Intent join = shadowOf(main).getNextStartedActivity();
        AdvancedTeamJoinActivity joinScreen = Robolectric.buildActivity(AdvancedTeamJoinActivity.class, join).setup().get();
        View joinButton = joinScreen.findViewById(R.id.btn_join);
        // The join button stays disabled until the group's data has loaded, so waiting for it also
        // covers the name checked next.
        waitFor("the group's data", joinButton::isEnabled);
        assertEquals("Me、Bob、Carol", ((TextView) joinScreen.findViewById(R.id.name)).getText().toString());
        joinButton.performClick();
        waitForToast("加入群成功");
        assertTrue(joinScreen.isFinishing());
        // The three creating members plus Dave make 4.
        assertEquals(4, await(NIMClient.getService(TeamService.class).queryMemberList(tid)).size());
        // a member who joins again is only taken to the chat
        Intent again = new Intent(join);
        AdvancedTeamJoinActivity second = Robolectric.buildActivity(AdvancedTeamJoinActivity.class, again).setup().get();
        waitFor("the group's data", second.findViewById(R.id.btn_join)::isEnabled);
        click(second, R.id.btn_join);
        waitForToast("已经在群里");
        assertEquals(SessionActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // An id that no group has makes the join screen report the missing group as soon as it
        // loads.
        AdvancedTeamJoinActivity.start(main, "999999");
        Robolectric.buildActivity(AdvancedTeamJoinActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitForToast("该群不存在");
    }
}
