/*
 * Drives a shake end to end: the sender's tap must vibrate the device and animate the content
 * view, and the receiver must get a ShackAttachment shown as the shake image. The same action is
 * then tried in a team by a plain member, by the creator, and by a member after removal, so the
 * permission check is seen on both sides of each change. Accounts are switched with signIn, and
 * each chat is opened after the switch so it loads as that account.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.im.yixun.R;
import com.im.yixun.session.extension.ShackAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Shake: sends the shake message, vibrates and shakes the sender's screen; the other side's bubble
 * shows the shake image. In a group only the owner and managers may shake.
 */
public class ShakeTest extends ChatTestBase {

    @Test
    public void shakeOneToOneAndInGroup() throws Exception {
        Account bob = newAccount("Bob");
        Account carol = newAccount("Carol");
        Account me = newAccount("Me");
        befriend(me, bob);

        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        tapAction(chat, R.string.input_panel_shack);
        // Robolectric's shadow vibrator records the call, so isVibrating shows the tap reached the
        // vibrator.
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shake shows as an animation on the content view's first child; a null animation
        // means the screen did not shake.
        assertNotNull(((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0).getAnimation());
        waitForMessages(chat, 1);

        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 1);
        assertTrue(messages(bobsChat).getMessage(0).getAttachment() instanceof ShackAttachment);
        // The row's preview names the sender, so this also checks the message came from Me.
        waitForRow(bobsChat, 0, "Me: [震屏]");
        ImageView image = row(bobsChat, 0).findViewById(R.id.chat_image);
        // The drawable is set asynchronously, so the test polls instead of checking once.
        waitFor("the shake image", () -> image.getDrawable() != null);

        // a group of three: a plain member is refused, the owner shakes
        String tid = newTeam(me, bob, carol);
        signIn(bob);
        SessionActivity bobsGroup = openChat(tid, SessionTypeEnum.Team);
        // Clears earlier toasts so waitForToast can only match one raised by this tap.
        ShadowToast.reset();
        tapAction(bobsGroup, R.string.input_panel_shack);
        waitForToast("仅群主和管理员可操作");
        signIn(me);
        SessionActivity group = openChat(tid, SessionTypeEnum.Team);
        tapAction(group, R.string.input_panel_shack);
        waitForMessages(group, 1);
        signIn(carol);
        SessionActivity carolsGroup = openChat(tid, SessionTypeEnum.Team);
        waitForMessages(carolsGroup, 1);
        assertTrue(messages(carolsGroup).getMessage(0).getAttachment() instanceof ShackAttachment);
        assertEquals(me.axCode, messages(carolsGroup).getMessage(0).getFromAccount());

        // removed from the group, Carol is refused too
        signIn(me);
        // await blocks until the removal completes; without it Carol's tap could run while she is
        // still a member.
        await(NIMClient.getService(TeamService.class).removeMembers(tid, List.of(carol.axCode)));
        signIn(carol);
        ShadowToast.reset();
        // Reuses the chat screen Carol opened while still a member; the tap alone must now be
        // refused.
        tapAction(carolsGroup, R.string.input_panel_shack);
        waitForToast("仅群主和管理员可操作");
    }
}
