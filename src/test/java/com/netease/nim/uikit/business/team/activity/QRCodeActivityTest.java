/*
 * Opens the group QR card for a newly created group and reads the code back out of the rendered
 * bitmap with ZXing, comparing it with the group payload URL built from the group id. Saving and
 * sharing both write a PNG through the content resolver; the test captures each write in its own
 * stream and decodes it too, so the stored image carries the same code. An id the SDK does not
 * know makes the screen toast and finish. Native graphics mode is needed so bitmaps hold real
 * pixels to decode.
 */
package com.netease.nim.uikit.business.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.im.yixun.ContactTestBase;
import com.im.yixun.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Collections;

/**
 * The group's QR card, as the group chat's menu opens it (extra account = the group id): name, the
 * group's default icon as logo, the QR of the group payload; save and share; an unknown group closes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest extends ContactTestBase {

    /**
     * The screen takes the group id in the account extra, as the group chat menu passes it.
     */
    private static QRCodeActivity open(String teamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class).putExtra("account", teamId);
        return Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
    }

    /**
     * Copies the bitmap's pixels into an ARGB array, turns them into luminance for a binarizer,
     * and decodes them as a QR code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the app's images are the bare code: read as such, the odd code the pattern search misses is read too
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void showsTheGroupsQrThenSavesAndSharesIt() throws Exception {
        Account bob = newAccount("Bob");
        Account me = newAccount("Me");
        signIn(me);
        String teamId = await(NIMClient.getService(TeamService.class).createTeam(
                Collections.<TeamFieldEnum, Serializable>singletonMap(TeamFieldEnum.Name, "Hikers"),
                TeamTypeEnum.Advanced, "", Collections.singletonList(bob.axCode))).getTeam().getId();
        // The payload is the fixed prefix the screen encodes followed by the new group's id, so
        // each test run checks a fresh value.
        String payload = "http://www.qrcode.example/?action=user&teamAccount=" + teamId;

        QRCodeActivity screen = open(teamId);
        ImageView qr = screen.findViewById(R.id.qrcode);
        // The QR is drawn asynchronously, so the test waits until the image view has a drawable.
        waitFor("the QR code", () -> qr.getDrawable() != null);
        assertEquals(payload, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals("Hikers", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The save inserts a new image into MediaStore, which the shadow resolver gives id 1, and
        // this stream then receives the PNG bytes written to that URI.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        click(screen, R.id.save_img);
        // The toast means the write has finished, so the captured bytes are complete.
        waitForToast("已保存到相册");
        byte[] png = saved.toByteArray();
        assertEquals(payload, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));

        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        // Sharing inserts a second image, id 2, so it needs its own stream; the save's bytes stay
        // in the first.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), shared);
        click(screen, R.id.share_img);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser whose inner intent carries an image type, and the image
        // is written to the resolver as part of that tap.
        assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        png = shared.toByteArray();
        assertEquals(payload, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void anUnknownGroupClosesTheScreen() throws Exception {
        signIn(newAccount("Me"));
        // An id with no group behind it: the screen toasts that the group does not exist and
        // finishes.
        QRCodeActivity screen = open("999999999");
        waitForToast("该群不存在");
        assertTrue(screen.isFinishing());
    }
}
