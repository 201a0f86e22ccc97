/*
 * Checks the QR code screen reached through menu item 14 against the test server. signIn registers
 * an account, optionally writes IM profile fields and makes it DemoCache's current account. The
 * screen then loads the profile and draws the QR, which waitForQr waits for and decode reads back
 * with ZXing. Saving and sharing each write a PNG through the content resolver, and those output
 * streams are captured so the written images can be decoded too. Native graphics mode gives the
 * bitmaps real pixels to decode.
 */
package com.im.yixun.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.im.yixun.AppTestBase;
import com.im.yixun.DemoCache;
import com.im.yixun.R;
import com.im.yixun.main.activity.MainMenu;
import com.wynsbin.vciv.DensityUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * My QR code, opened from the main screen's menu: the QR carries the account's payload with the
 * logo in its middle, at one size for every logo; save puts it in the gallery, share sends it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeActivityTest extends AppTestBase {

    /**
     * The decoded text must be this prefix followed by the IM account, i.e. PAYLOAD plus the
     * axCode returned at registration.
     */
    private static final String PAYLOAD = "http://www.qrcode.example/?action=user&account=";

    /** A registered account with that IM profile, signed in as the app keeps it; returns its IM account. */
    private static String signIn(String phone, Map<String, Object> profile) throws Exception {
        JsonObject user = registerUser(phone, "abc12345");
        // axCode from the registration reply is the IM account used for the profile update, the
        // cache and the expected payload.
        String account = user.getAsJsonObject("results").get("axCode").getAsString();
        if (profile != null) {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/im/user/update").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The profile update names its account in a header; any status but 200 fails here,
            // before the screen is opened.
            c.setRequestProperty("account", account);
            c.getOutputStream().write(new com.google.gson.Gson().toJson(Map.of("fields", profile)).getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        }
        // Must be set before the screen opens, since the screen shows whichever account the cache
        // holds.
        DemoCache.setAccount(account);
        return account;
    }

    private static Bitmap waitForQr(QRCodeActivity screen) {
        ImageView qr = screen.findViewById(R.id.qrcode);
        // The QR is drawn only after the profile arrives, so the image view is polled until it has
        // a drawable.
        waitFor("the QR code", () -> qr.getDrawable() != null);
        return ((BitmapDrawable) qr.getDrawable()).getBitmap();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies all w by h ARGB pixels in row order, the layout RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the app's images are the bare code: read as such, the odd code the pattern search misses is read too
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void showsTheAccountsQrThenSavesAndSharesIt() throws Exception {
        String phone = newPhone();
        String account = signIn(phone, null);
        QRCodeActivity screen = MainMenu.open(14, QRCodeActivity.class);
        Bitmap qr = waitForQr(screen);
        assertEquals(PAYLOAD + account, decode(qr));
        // The QR is 282dp wide, converted to pixels for the screen's density.
        assertEquals(DensityUtils.dp2px(screen, 282f), qr.getWidth());
        // The name shown is the phone number from its eighth character on.
        assertEquals(phone.substring(7), ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());

        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the stand-in resolver numbers a test's inserts from 1
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        click(screen, R.id.save_img);
        waitForToast("已保存到相册");
        byte[] png = saved.toByteArray();
        assertEquals(PAYLOAD + account, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));

        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        // Sharing writes its own copy, the test's second insert.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), shared);
        click(screen, R.id.share_img);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The chooser wraps the share intent, which carries the image as a URI in EXTRA_STREAM.
        assertNotNull(share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        png = shared.toByteArray();
        assertEquals(PAYLOAD + account, decode(BitmapFactory.decodeByteArray(png, 0, png.length)));
    }

    @Test
    public void theWomansDefaultAndTheAvatarLogosGiveTheSameSizedQr() throws Exception {
        // A profile with gender "2" and no avatar, so the logo comes from the screen's own default
        // for that profile.
        String woman = signIn(newPhone(), Map.of("gender", "2"));
        QRCodeActivity screen = MainMenu.open(14, QRCodeActivity.class);
        Bitmap qr = waitForQr(screen);
        assertEquals(DensityUtils.dp2px(screen, 282f), qr.getWidth());
        assertEquals(PAYLOAD + woman, decode(qr));

        // The man_img drawable is uploaded so the second account's avatar is a real, reachable
        // image.
        String avatar = upload(RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.man_img).readAllBytes());
        String withAvatar = signIn(newPhone(), Map.of("avatar", avatar));
        screen = MainMenu.open(14, QRCodeActivity.class);
        qr = waitForQr(screen);
        // Both logos must give the same pixel width, so the logo never changes the QR's size.
        assertEquals(DensityUtils.dp2px(screen, 282f), qr.getWidth());
        assertEquals(PAYLOAD + withAvatar, decode(qr));
    }

    @Test
    public void shareBeforeTheQrExistsDoesNothing() {
        // The server does not know this account, so the profile load fails with a 404 and no QR is
        // drawn.
        DemoCache.setAccount("yx-no-such-account");
        QRCodeActivity screen = MainMenu.open(14, QRCodeActivity.class);
        waitForToast("getUserInfoFromRemote failed:404");
        click(screen, R.id.share_img);
        // With no image, share starts nothing, not even the chooser.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Puts the image on the IM cloud's file store; returns its URL. */
    private static String upload(byte[] png) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/im/nos/upload").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/png");
        c.getOutputStream().write(png);
        try (java.io.InputStream in = c.getInputStream()) {
            // The reply is JSON whose url field addresses the stored file; callers use it as the
            // avatar value.
            return new com.google.gson.Gson().fromJson(new String(in.readAllBytes(), "UTF-8"), JsonObject.class).get("url").getAsString();
        }
    }
}
