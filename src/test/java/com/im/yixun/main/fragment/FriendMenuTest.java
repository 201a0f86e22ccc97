/*
 * Tests the "+" popup entries and the invite button of MainActivity. The scan helper opens
 * CaptureActivity for a result and types text into its edit field. It then presses the scanner's
 * button, hands the scanner's result back to MainActivity, and returns the next started intent. A
 * user code opens the profile with the account lower-cased. A code carrying teamAccount opens the
 * group join screen. An unrecognised code starts nothing new. Customer service goes through
 * KeFuActivity, which forwards to the service chat and finishes, with the app's image loader in
 * place.
 */
package com.im.yixun.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.im.yixun.contact.activity.UserProfileActivity;
import com.im.yixun.main.activity.KeFuActivity;
import com.im.yixun.main.activity.MainActivity;
import com.im.yixun.team.activity.AdvancedTeamJoinActivity;
import com.im.yixun.ysf.imageloader.GlideImageLoader;
import com.qiyukf.unicorn.ysfkit.unicorn.api.Unicorn;
import com.qiyukf.unicorn.ysfkit.unicorn.ui.ServiceMessageActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The contacts tab's other entries: scan (user and group codes), invite, customer service.
 */
public class FriendMenuTest extends ContactTestBase {

    /**
     * Opens the "+" popup and clicks the given row, asserting the row has a listener and that the
     * click dismisses the popup.
     */
    private static void menu(MainActivity main, int row) {
        click(main, R.id.add_more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.getContentView().findViewById(row).performClick());
        assertFalse(popup.isShowing());
    }

    /** Scans the text: opens the scanner from the menu, gives it the text, hands its result back. */
    private static Intent scan(MainActivity main, String text) {
        menu(main, R.id.scanning);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        ((EditText) scanner.findViewById(android.R.id.edit)).setText(text);
        scanner.findViewById(android.R.id.button1).performClick();
        // The scanner's result code and intent are passed back to main against the original
        // request, since Robolectric does not deliver them on its own.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void scanOpensProfileOrGroupJoin() throws Exception {
        Account me = newAccount("Me");
        signIn(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent profile = scan(main, "http://www.qrcode.example/?action=user&account=YX0123456789");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The scanned YX0123456789 arrives as yx0123456789: the account is lower-cased before it
        // is passed on.
        assertEquals("yx0123456789", profile.getStringExtra("EXTRA_ACCOUNT"));

        // The teamAccount key sends this code to the group join screen even though its action says
        // user.
        Intent join = scan(main, "http://www.qrcode.example/?action=user&teamAccount=1234");
        assertEquals(AdvancedTeamJoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("1234", join.getStringExtra("EXTRA_ID"));

        // another site's code that names an account, without a second pair: nothing opens after the scanner
        Intent none = scan(main, "http://other.example/?account=abc");
        // Nothing new was started, so the next intent in the queue is still the one that opened
        // the scanner.
        assertEquals(CaptureActivity.class.getName(), none.getComponent().getClassName());
    }

    @Test
    public void inviteSharesTheText() throws Exception {
        signIn(newAccount("Me"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.invite_friend);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is checked in full, including the download address.
        assertEquals("嗨，我正在使用亿迅。快来和我一起试试吧，下载地址：www.download.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customerServiceOpensWithTheAppsImageLoader() throws Exception {
        signIn(newAccount("Me"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.receipt_payment);
        Intent kefu = shadowOf(main).getNextStartedActivity();
        assertEquals(KeFuActivity.class.getName(), kefu.getComponent().getClassName());
        KeFuActivity activity = Robolectric.buildActivity(KeFuActivity.class, kefu).setup().get();
        assertEquals(ServiceMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The app's Glide-based loader is what the customer-service SDK holds by the time its chat
        // is opened.
        assertTrue(Unicorn.getImageLoader() instanceof GlideImageLoader);
    }
}
