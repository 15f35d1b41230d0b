package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;

/**
 * What the Root* job tests share: the backend stand-in on a free loopback port (the app pointed at
 * it), the login through the login screen, and opening the screens the app starts.
 */
public final class RootApp {

    private RootApp() {
    }

    private static YkxApplication app() {
        return (YkxApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts a freshly seeded stand-in, empties the local database and points the app at it. */
    public static void startBackend() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        SQLiteOpenHelper.getInstance(app());
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(app());
    }

    public static void stopBackend() {
        PrincipalUtils.logout(app());
        Backend.stop();
    }

    /**
     * Types the account into the login screen and clicks login; waits (bounded) until the login,
     * sync and permission load start the shell, then opens it as the app does.
     */
    public static Activity logIn(String mobile, String password, Class<? extends Activity> shell) throws Exception {
        return logIn(new Intent(app(), LoginActivity.class), mobile, password, shell);
    }

    /** The same, on the login screen that the given intent starts. */
    public static Activity logIn(Intent loginIntent, String mobile, String password, Class<? extends Activity> shell) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        shadowOf(app()).clearNextStartedActivities();
        login.findViewById(R.id.tv_login).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("the login started nothing", next);
        assertEquals(shell.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Opens the screen an intent names, as the system would, and lets its loads come back. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        assertFalse(cls.getSimpleName() + " closed itself on open", screen.isFinishing());
        return screen;
    }

    /** Opens the screen the last click started, which must be the given one. */
    public static Activity openStarted(Class<? extends Activity> expected) throws Exception {
        settle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        shadowOf(app()).clearNextStartedActivities();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Runs the main looper while background tasks come back from the stand-in. */
    public static void settle() throws InterruptedException {
        settle(15);
    }

    /** The same for the given number of 100 ms steps. */
    public static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The texts of the shown text views of a screen, in layout order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Creates a record on the stand-in as the given user would (POST /app/<name> with form fields),
     * for data that the seed lacks. Returns its id.
     */
    public static String createOnServer(String mobile, String name, String... fields) throws Exception {
        JSONObject login = post(Urls.SCHEME_AUTHORITY + "/app/enterprise_user/authenticate", null,
                "mobile=" + mobile + "&password=123456");
        String token = JSON.parseObject(login.getString("content")).getString("appAccessToken");
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return post(Urls.SCHEME_AUTHORITY + "/app/" + name, token, form.toString()).getString("content");
    }

    private static JSONObject post(String url, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject reply = JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            assertEquals(0, reply.getIntValue("status"));
            return reply;
        }
    }

    /** The rows of a stand-in collection as the signed-in user reads them (GET /app/<name>). */
    public static JSONArray rowsOnServer(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Urls.SCHEME_AUTHORITY + "/app/" + name).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + PrincipalUtils.getAccessToken(app()));
        try (InputStream in = connection.getInputStream()) {
            JSONObject reply = JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            assertEquals(0, reply.getIntValue("status"));
            return JSON.parseArray(reply.getString("content"));
        }
    }
}
