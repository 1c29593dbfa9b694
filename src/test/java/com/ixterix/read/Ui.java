package com.ixterix.read;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixterix.read.utils.OkHttpUrls;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend stand-in, waiting on the main looper, signing in, reading screens. */
public final class Ui {
    private Ui() {
    }

    /** Starts the backend stand-in (once per JVM class loader), back at its seed, as the proxy; storage granted. */
    public static void backend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackendServer.startInProcess().useAsProxy();
        BackendServer.reset();
    }

    /** Points the app's proxy at a closed port (the backend is unreachable until {@link #backend()}); the app's client. */
    public static OkHttpClient offline() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("https.proxyPort", String.valueOf(closed));
        Field field = OkHttpUrls.class.getDeclaredField("mClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        client.connectionPool().evictAll();
        return client;
    }

    /** Runs the main looper until the condition holds; fails after the time bound. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending answers arrive for a while (for checks that something does not happen). */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Logs a device in as the splash does and keeps the token where the screens read it. */
    public static String login(String deviceId) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://m.api.reader.example/mobile/user/login")
                .post(new FormBody.Builder().add("openId", deviceId).build()).build()).execute().body().string();
        String token = new JSONObject(body).getJSONObject("data").getString("accessToken");
        RuntimeEnvironment.getApplication().getSharedPreferences("xers", Context.MODE_PRIVATE)
                .edit().putString("accessToken", token).commit();
        return token;
    }

    /** Starts the activity that {@code from} started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible TextViews under the view, one line each. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
