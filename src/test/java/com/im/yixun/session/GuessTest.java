/*
 * Checks the rock-paper-scissors action from both ends of a one-to-one chat. The sender taps the
 * guess action. The receiver then signs in and must see a message whose text is the description of
 * the attachment's random value. The same text appears in the row after the sender's name.
 */
package com.im.yixun.session;

import static org.junit.Assert.assertEquals;

import com.im.yixun.R;
import com.im.yixun.session.extension.GuessAttachment;
import com.netease.nim.uikit.business.session.activity.SessionActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Test;

/**
 * Rock-paper-scissors: sends a GuessAttachment whose random throw's name is the message's text.
 */
public class GuessTest extends ChatTestBase {

    @Test
    public void throwIsTheMessageText() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        befriend(me, bob);
        SessionActivity chat = openChat(bob.axCode, SessionTypeEnum.P2P);
        tapAction(chat, R.string.input_panel_guess);
        waitForMessages(chat, 1);

        signIn(bob);
        SessionActivity bobsChat = openChat(me.axCode, SessionTypeEnum.P2P);
        waitForMessages(bobsChat, 1);
        GuessAttachment guess = (GuessAttachment) messages(bobsChat).getMessage(0).getAttachment();
        // The throw is random, so the expected text is read back from the received attachment
        // rather than fixed.
        assertEquals(guess.getValue().getDesc(), messages(bobsChat).getMessage(0).getContent());
        waitForRow(bobsChat, 0, "Me: " + guess.getValue().getDesc());
    }
}
