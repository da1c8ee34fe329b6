/*
 * Runs the app's activities under Robolectric and carries the other side of the conversation: it
 * starts the stub server once, drives the main looper, reads the queue of intents the app started,
 * and talks to the server directly. Activities go through Robolectric.buildActivity(...).setup(),
 * which takes them all the way to resumed and visible. waitFor and awaitNext turn answers that
 * arrive on other threads into blocking steps. The intent queue is consumed as it is read, so each
 * started screen is seen only once, by whichever helper reads it first.
 */
package com.cyvalor.scroedupro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvalor.scroedupro.util.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric the way the host does: starts them, follows the intents they start. */
public class AppRunner {

    /**
     * Starts the stub server once for the whole JVM, on a free port, and points the app at it. Runs before the
     * first screen opens (from @BeforeClass), so Constant reads the address when it is first loaded.
     */
    public static void startServer() {
        // The property doubles as a once-per-JVM flag. Port 0 lets the system choose a free port,
        // and both URLs are published before any app code reads them.
        if (System.getProperty("scroedupro.base_url") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("scroedupro.base_url", server.baseUrl());
            System.setProperty("scroedupro.pay_sign_url", server.paySignUrl());
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        // setup() runs create, start, resume and visible, so the returned activity already has its
        // views laid out.
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Empties FileProvider's static cache of resolved roots: each test has external storage of its own, while
     * the class, with its cache, lives on between tests.
     */
    public static void clearFileProviderCache() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run for the given time. */
    public static void idle(long ms) {
        // This advances the looper's clock, so posted delays up to the given time run at once,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (work on other threads, e.g. HTTP, posts back to it). */
    public static void waitFor(BooleanSupplier condition) {
        // The 15 s deadline is real time, not looper time, because replies come from real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only what is due now without moving the clock; the 10 ms sleep lets
            // other threads post their replies.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextIntent() {
        // Reading removes the intent from the queue, so a second call returns the one after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen the app asked for, permission requests skipped; null if none. */
    public static Intent next() {
        Intent i = nextIntent();
        // Runtime permission requests come through as started activities; they are dropped here so
        // callers see the screen itself.
        while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
            i = nextIntent();
        }
        return i;
    }

    /** The next screen the app asks for, waiting for server answers. */
    public static Intent awaitNext() {
        // A one-slot array lets the lambda hand out the intent it consumed, which a plain local
        // cannot.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = next()) != null);
        return next[0];
    }

    public static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view and lets the main looper run a little. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 50 ms of looper time lets click handlers that post work finish before the caller
        // asserts.
        idle(50);
    }

    /** How many lines with this text the app has logged (Utils.log) under the tag (e.g. 118: server replies). */
    public static long logged(String tag, String text) {
        // Utils.log writes under the tag with the "scroedupro_" prefix, so callers pass only the
        // suffix.
        return ShadowLog.getLogsForTag("scroedupro_" + tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    /** Logs the learner in over the stub server and stores what the login screen stores for the other screens. */
    public static JSONObject login(String idcard) {
        // This bypasses the login screen, so only token, userid and account are stored, not
        // password or the other keys that screen sets.
        JSONObject data = post("user/login", null, "idcard", idcard, "password", "123456").getJSONObject("data");
        SharedPreferencesUtil.setParameter("token", data.getString("token"));
        SharedPreferencesUtil.setParameter("userid", data.getString("id"));
        SharedPreferencesUtil.setParameter("account", idcard);
        return data;
    }

    /** POSTs a form to the stub server, the way another device would; a null token sends no Authorization. */
    public static JSONObject post(String path, String token, String... kv) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("scroedupro.base_url") + path).openConnection();
            c.setDoOutput(true);
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            StringBuilder body = new StringBuilder();
            // Arguments alternate key and value, e.g. ("idcard","x","password","123456") gives
            // idcard=x&password=123456; values are URL-encoded, keys are not, and an odd count
            // runs past the end and fails below.
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status makes getInputStream throw, so failing replies also surface as
            // an AssertionError.
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen that the app asked for next, as the host would. */
    public static Activity follow() {
        // Unlike next(), this does not skip permission requests.
        Intent intent = nextIntent();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return start(intent);
    }

    /** Starts the screen an intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // Only explicit intents work: the class comes from the intent's component name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a TextView on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in a dialog. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is checked on every view, so a hidden parent hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are walked depth first in child order, so the list follows the tree's
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
