/*
 * Builds a three-person group through the SDK and opens the member-management screen in its three
 * modes, chosen by the boolean extras: member remarks, manager setting, and member removal. Each
 * tap on a member row opens a confirm or edit dialog, and the outcome is checked in the toast, the
 * member list the screen reloads, and the member types the SDK reports. A member without rights is
 * shown the server's error code, and a group id that cannot be queried shows a network error.
 */
package com.netease.nim.uikit.business.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.netease.nim.uikit.business.team.adapter.TeamManagerAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;

/**
 * Member management of a group, as the group chat's menu opens it (extras teamId, removeMember,
 * isRemark): the owner renames a member, makes a manager, removes one; a plain member is refused;
 * a member query that fails is told.
 */
public class TeamManagerActivityTest extends ContactTestBase {

    /**
     * isRemark picks the remark mode, removeMember the removal mode, and with both false the
     * screen sets managers.
     */
    private static TeamManagerActivity open(String teamId, boolean removeMember, boolean isRemark) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamManagerActivity.class)
                .putExtra("teamId", teamId).putExtra("removeMember", removeMember).putExtra("isRemark", isRemark);
        return Robolectric.buildActivity(TeamManagerActivity.class, intent).setup().get();
    }

    /** The row showing this name, once the list shows it. */
    private static View row(TeamManagerActivity screen, String name) {
        // The member list fills after an async query, so each poll measures and lays it out again
        // and looks for a row whose name view shows the text. The match is exact, so after a
        // rename the old name no longer finds the row.
        RecyclerView list = screen.findViewById(R.id.rv_member);
        View[] found = new View[1];
        waitFor("the row " + name, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                    found[0] = child;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static int rows(TeamManagerActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_member)).getAdapter().getItemCount();
    }

    private static TeamMemberType typeOf(String teamId, String account) {
        // Asks the SDK for the group's current members; an account that is no longer a member
        // gives null.
        for (TeamMember m : await(NIMClient.getService(TeamService.class).queryMemberList(teamId))) {
            if (m.getAccount().equals(account)) return m.getType();
        }
        return null;
    }

    /** A group of three made by the owner; the members' profiles known to the app as the chat has them. */
    private static String team(Account owner, Account a, Account b) {
        // The owner signs in and fetches all three profiles first, because the rows show the names
        // the app has cached.
        signIn(owner);
        await(NIMClient.getService(UserService.class).fetchUserInfo(Arrays.asList(owner.axCode, a.axCode, b.axCode)));
        return await(NIMClient.getService(TeamService.class).createTeam(
                Collections.<TeamFieldEnum, Serializable>singletonMap(TeamFieldEnum.Name, "Three"),
                TeamTypeEnum.Advanced, "", Arrays.asList(a.axCode, b.axCode))).getTeam().getId();
    }

    @Test
    public void ownerRenamesMakesManagerAndRemoves() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account me = newAccount("Me");
        String teamId = team(me, bob, carol);

        // nickname: the owner's row ignores taps; a member gets the edit dialog
        TeamManagerActivity screen = open(teamId, false, true);
        assertEquals("群成员备注", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        // The latest dialog is saved so the owner's own tap can be shown to open nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        row(screen, "Me").performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        row(screen, "Bob").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Bobby");
        edit.findViewById(R.id.confirm).performClick();
        waitForToast("修改成功");
        // Waiting for a row named Bobby proves the list reloaded with the new remark.
        row(screen, "Bobby");

        // manager: confirm, then the badge shows the new role
        screen = open(teamId, false, false);
        assertEquals("群管理员设置", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        row(screen, "Carol").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否设置Carol为管理员", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.confirm).performClick();
        waitForToast("添加成功");
        // The server must hold the new role, and the screen's own data must also show a manager
        // before the next tap, which then offers to cancel it.
        assertEquals(TeamMemberType.Manager, typeOf(teamId, carol.axCode));
        TeamManagerActivity managers = screen;
        waitFor("the list reloaded", () -> ((TeamManagerAdapter) ((RecyclerView) managers.findViewById(R.id.rv_member)).getAdapter())
                .getData().stream().anyMatch(m -> m.getType() == TeamMemberType.Manager));
        row(screen, "Carol").performClick();
        assertEquals("是否取消Carol为管理员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        // Cancel leaves Carol a manager.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();

        // removal: the list reloads without the member
        screen = open(teamId, true, false);
        row(screen, "Bobby").performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("是否将Bobby移除本群", ((TextView) ask.findViewById(R.id.content)).getText().toString());
        ask.findViewById(R.id.confirm).performClick();
        waitForToast("移除成功");
        TeamManagerActivity removed = screen;
        // The owner and Carol remain, so two rows, and the SDK no longer lists Bob.
        waitFor("two rows", () -> rows(removed) == 2);
        assertNull(typeOf(teamId, bob.axCode));
        assertFalse(ask.isShowing());
    }

    @Test
    public void aPlainMemberIsRefusedWithTheCodeAndAFailedQueryIsTold() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account me = newAccount("Me");
        String teamId = team(me, bob, carol);
        // The same group seen by a plain member: Bob signs in and fetches only Carol's profile,
        // which is the row he taps.
        signIn(bob);
        await(NIMClient.getService(UserService.class).fetchUserInfo(Arrays.asList(carol.axCode)));
        TeamManagerActivity screen = open(teamId, false, true);
        row(screen, "Carol").performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_remark)).setText("Caz");
        edit.findViewById(R.id.confirm).performClick();
        // The server refuses the change, and the toast shows its error code; the row keeps its old
        // name.
        waitForToast("修改失败，错误码：802");
        row(screen, "Carol");

        // An id with no group makes the member query fail, and the screen shows the generic
        // network error.
        open("nosuchteam", false, true);
        waitForUiToast("网络异常，请稍后再试");
    }
}
