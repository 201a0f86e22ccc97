/*
 * Base class for Robolectric tests that run the app against a local HTTP stub server; startServer
 * runs once before each test class. Tests drive screens with setText and click, then poll the main
 * looper with the waitFor helpers until an async result appears. They create users and read SMS
 * codes straight from the server through http. failCalls makes chosen app calls fail, and
 * restoreCalls undoes that after every test.
 */
package com.im.yixun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import com.im.yixun.http.HttpClient;

import okhttp3.OkHttpClient;
import stubserver.StubServer;

/**
 * Starts stubs/server once per JVM on the configured port (unless one already listens there) and
 * points the app's RSA key setting at the server's key; helpers to drive the app from tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set with -Dstub.port; 18080 otherwise.
     */
    protected static final int PORT = Integer.getInteger("stub.port", 18080);
    protected static final String BASE = "http://127.0.0.1:" + PORT;
    /**
     * Seeded from the clock and reduced below 10,000,000, so separate runs start at different
     * numbers.
     */
    private static final AtomicLong PHONES = new AtomicLong(System.nanoTime() % 10_000_000L);
    /**
     * Volatile because the interceptor reads it on OkHttp's threads while tests set it on the test
     * thread.
     */
    private static volatile String failingPath;

    @BeforeClass
    public static void startServer() throws Exception {
        // A successful connect means something already listens on the port; only a refused
        // connection starts StubServer.
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            // a server is already listening (the start script's, or this JVM's)
        } catch (IOException notRunning) {
            StubServer.start(PORT);
        }
        System.setProperty("yixun.rsaPublicKey", http("GET", "/stub/publicKey", null).get("publicKey").getAsString());
    }

    /** Until the test ends, the app's backend calls whose path contains this part fail as on a lost network. */
    protected static void failCalls(String pathPart) throws Exception {
        failingPath = pathPart;
        // Reaches HttpClient's private client field, so the interceptor goes onto the app's real
        // instance.
        Field field = HttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        HttpClient app = HttpClient.getInstance(null);
        OkHttpClient client = (OkHttpClient) field.get(app);
        // Adds the interceptor only while the client has none; later calls only change
        // failingPath, which the interceptor reads on every request.
        if (client.interceptors().isEmpty()) {
            field.set(app, client.newBuilder().addInterceptor(chain -> {
                String failing = failingPath;
                if (failing != null && chain.request().url().encodedPath().contains(failing)) {
                    // An IOException here reaches the app as a failed call, like a dropped
                    // connection.
                    throw new IOException("network lost");
                }
                return chain.proceed(chain.request());
            }).build());
        }
    }

    @After
    public void restoreCalls() {
        // The interceptor stays installed but does nothing while failingPath is null.
        failingPath = null;
    }

    /** A fresh, well-formed mobile number. */
    protected static String newPhone() {
        // The counter is taken modulo 10^8 and zero-padded to eight digits, so a counter of 12345
        // gives 13900012345.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100_000_000L);
    }

    /** Idles the main looper until the condition holds (HTTP callbacks arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Each wait allows 15 seconds before failing the test.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Runs the tasks queued on the main looper, such as callbacks posted from HTTP
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed; otherwise the loop sleeps briefly and
            // checks again.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, letting the main looper's clock run on, so what screens post 100 ms later arrives. */
    protected static void waitForUi(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Also moves the looper clock on by 100 ms each round, so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    protected static void waitForUiToast(String text) {
        waitForUi("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand the found intent back.
        waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void setText(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
    }

    /** The SMS code the stand-in gateway sent to this phone. */
    protected static String smsCode(String phone) throws Exception {
        return http("GET", "/stub/sms?mobile=" + phone, null).get("code").getAsString();
    }

    /** Registers a user directly on the server; returns the login reply. */
    protected static JsonObject registerUser(String phone, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", phone);
        body.put("cid", "");
        body.put("deviceToken", "test");
        body.put("operatingSystem", "Android");
        // Asks for a code first so the server holds one for smsCode to read, then registers with
        // that code.
        http("POST", "/api/app/login/sendVerifyCode", body);
        body.put("password", password);
        body.put("verifyCode", smsCode(phone));
        return http("POST", "/api/app/login/verifyCodeRegister", body);
    }

    protected static JsonObject http(String method, String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection's getInputStream throws on an error status, so a failed stub call
        // fails the test with an IOException.
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
