package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import backend.Backend;
import ue.core.bas.asynctask.LoginAsyncTask;
import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.sync.CoreSynchronizer;
import ue.core.sync.SyncAsyncTask;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;
import ue.ykx.base.BaseActivity;
import ue.ykx.other.photograph.EditPatrolPhotographActivity;
import ue.ykx.other.photograph.PatrolPhotographActivity;
import ue.ykx.selector.CommonSelectorActivity;
import ue.ykx.util.PrintManager;

/**
 * What the job tests share: the backend stand-in on a free loopback port (the app pointed at it),
 * the login through the login screen or through its tasks, running the app's tasks, opening the
 * screens the app starts, picking on their selectors and typing on their keyboards, reading what
 * they show, and the pulled records the ue.core tests write.
 */
public final class RootApp {

    /** How long the screen helpers run the main looper after a click or an open (settleFor). */
    public static final Duration SETTLE = Duration.ofMillis(800);

    private RootApp() {
    }

    private static YkxApplication app() {
        return (YkxApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a freshly seeded stand-in, empties the local database and points the app at it. A test
     * that would start in a day's last three minutes waits for midnight to pass, so that what it
     * records today (a sign-in, an order, a move) is still today when the app and the stand-in check it.
     */
    public static void startBackend() throws Exception {
        while (java.time.LocalTime.now().isAfter(java.time.LocalTime.of(23, 57))) {
            Thread.sleep(1000);
        }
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

    /**
     * Lets the test's tasks finish before the next test starts (a late callback would reach the next
     * test's screens) and stops what its screens still wait for (a search waiting for the typing to
     * pause), then signs out and stops the stand-in. The file provider keeps the storage roots of the
     * first test that used it: they are forgotten, as each test has its own storage.
     */
    public static void stopBackend() {
        try {
            awaitTasksDone();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Thread thread : appThreads()) {
            thread.interrupt();
        }
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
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

    /**
     * The same, on the login screen that the given intent starts. What the open screens still load comes
     * back first: a login of another user cleans the local database that their loads read.
     */
    public static Activity logIn(Intent loginIntent, String mobile, String password, Class<? extends Activity> shell) throws Exception {
        awaitTasksDone();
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

    /** Logs in through the login screen (password 123456), clicks the shell's tab and lets it load, then forgets what started. */
    public static Activity logInToTab(String mobile, Class<? extends Activity> shell, int tabId) throws Exception {
        Activity screen = logIn(mobile, "123456", shell);
        screen.findViewById(tabId).performClick();
        settle();
        shadowOf(app()).clearNextStartedActivities();
        return screen;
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

    /** As LoginActivity: log in with the seeded account, keep it, then the full sync. */
    public static void signIn(String mobile) {
        LoginAsyncTaskResult login = run(new LoginAsyncTask(app(), mobile, "123456"));
        assertEquals(AsyncTaskResult.SUCCESS, login.getStatus());
        PrincipalUtils.save(app(), login.getEnterpriseUsers()[0], false);
        AsyncTaskResult sync = run(new SyncAsyncTask(app(), true));
        assertEquals(sync.getMessage(), AsyncTaskResult.SUCCESS, sync.getStatus());
    }

    /** The signed-in user acting in another of his roles, as the role switch leaves him. */
    public static void actAs(EnterpriseUser.Role role) {
        EnterpriseUser user = new EnterpriseUser();
        user.setName(PrincipalUtils.getName(app()));
        user.setMobile(PrincipalUtils.getMobile(app()));
        user.setInnerCode(PrincipalUtils.getInnerCode(app()));
        user.setRole(role);
        PrincipalUtils.refresh(app(), user);
    }

    /** Executes the task as the screens do and runs the main looper until its callback gets the result (at most 60 s). */
    @SuppressWarnings("unchecked")
    public static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) {
        final AtomicReference<AsyncTaskResult> delivered = new AtomicReference<>();
        task.setAsyncTaskCallback(new AsyncTaskCallback<AsyncTaskResult>() {
            @Override
            public void action(AsyncTaskResult result) {
                delivered.set(result);
            }
        });
        task.execute();
        long end = System.currentTimeMillis() + 60000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }

    /** Opens the screen an intent names and runs the main looper for the given time; checks nothing of it. */
    public static Activity open(Intent intent, Duration settle) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settleFor(settle);
        return activity;
    }

    /** Clicks the view on the screen, waits for it to start a screen, then opens it, which must be the expected one. */
    public static Activity openFrom(Activity from, int viewId, Class<?> expected) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        from.findViewById(viewId).performClick();
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return openNext(app().getResources().getResourceEntryName(viewId), expected);
    }

    /** Taps the row, waits for it to start a screen, then opens it, which must be the expected one. */
    public static Activity openRow(ListView list, int position, Class<?> expected) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(position), position, position);
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return openNext("row " + position, expected);
    }

    /** Opens the screen started last, which must be the expected one; what started it is named in the failure. */
    public static Activity openNext(String what, Class<?> expected) throws Exception {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull(what + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(next, SETTLE);
    }

    /** Runs the main looper until the app's background work has come back from the stand-in (settleFor). */
    public static void settle() throws InterruptedException {
        settle(15);
    }

    /** The same, with the looper's clock moved on at least the given number of 100 ms steps. */
    public static void settle(int steps) throws InterruptedException {
        settleFor(Duration.ofMillis(100L * steps));
    }

    /**
     * Runs the main looper in 100 ms steps of its clock until the app's background work has ended (its
     * tasks, its HTTP sends, and what other threads of its code ran as the settle began, such as a
     * search waiting for the typing to pause) and the screen has taken what they handed back, and the
     * clock has moved on at least the given time (delayed posts). At most 20 seconds.
     */
    public static void settleFor(Duration time) throws InterruptedException {
        List<Thread> running = appThreads();
        long clock = 0;
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while ((quiet < 3 || clock < time.toMillis()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            clock += 100;
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // A task counts from its execute (the serial executor's mActive) on: the worker it is handed to may not have taken it up yet.
            boolean working = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()
                    || ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null;
            for (Thread thread : appThreads()) {
                working |= running.contains(thread) || thread.getName().equals("xutils-http");
            }
            quiet = working ? 0 : quiet + 1;
            if (working) {
                Thread.sleep(20);
            }
        }
    }

    /**
     * The other threads that run the app's code now (the printer's connection thread aside, which lives
     * with it), and the app's unnamed threads that have just started and run nothing yet.
     */
    private static List<Thread> appThreads() {
        List<Thread> threads = new ArrayList<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            boolean app = thread.getValue().length == 0 && thread.getKey().getName().startsWith("Thread-");
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("ue.ykx.print.BluetoothService")) {
                    app = false;
                    break;
                }
                app |= frame.getClassName().startsWith("ue.") || frame.getClassName().startsWith("com.lidroid.");
            }
            if (app && thread.getKey() != Thread.currentThread()) {
                threads.add(thread.getKey());
            }
        }
        return threads;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper until the app's background work has all ended (for at most 20 seconds). */
    public static void awaitTasksDone() throws InterruptedException {
        settleFor(Duration.ZERO);
    }

    /** The texts of the shown text views of a screen, in layout order. */
    public static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The texts of the shown text views in a view (a list, a row), in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The text of a text view of the screen. */
    public static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The list inside a pull-to-refresh list of the screen. */
    public static ListView list(Activity activity, int viewId) {
        return ((PullToRefreshSwipeMenuListView) activity.findViewById(viewId)).getRefreshableView();
    }

    /** The shown row of a list that holds the text. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        List<String> all = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            all.addAll(texts(list.getChildAt(i)));
        }
        throw new AssertionError("no row with " + text + " in " + all);
    }

    /** Asserts that the shell added the fragment (tagged with its class name) and shows it. */
    public static void assertShowing(Activity shell, Class<?> fragmentClass) {
        Fragment fragment = shell.getFragmentManager().findFragmentByTag(fragmentClass.getName());
        assertNotNull(fragmentClass.getSimpleName() + " was not added", fragment);
        assertTrue(fragmentClass.getSimpleName() + " is not showing", fragment.isVisible());
    }

    /** The goods' row of the screen's list, laid out tall enough to show every row. */
    public static View goodsRow(Activity screen, int listId, String goods) throws Exception {
        ListView list = list(screen, listId);
        assertTrue("nothing listed: " + ShadowToast.getTextOfLatestToast(), await(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return row(list, goods);
    }

    /** The position of the user in the list's rows (which may lie below the screen), or -1. */
    public static int userRow(ListView list, String name) {
        return itemRow(list, EnterpriseUserVo.class, user -> name.equals(user.getName()));
    }

    /** The position of the first of the list's items (which may lie below the screen) of the type that passes the test, or -1. */
    public static <T> int itemRow(ListView list, Class<T> type, java.util.function.Predicate<T> test) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item) && test.test(type.cast(item))) {
                return i;
            }
        }
        return -1;
    }

    /** The view of the number keyboard of the type that the screen opened. */
    public static View keyboard(Activity screen, Class<? extends Fragment> type) {
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(type.getName() + "NumberKeyboardManager");
        assertNotNull(type.getSimpleName() + " did not open: " + ShadowToast.getTextOfLatestToast(), fragment);
        return fragment.getView();
    }

    /** Taps the keys of a number keyboard, then lets the screen take what was typed. */
    public static void keys(View keyboard, int... ids) throws InterruptedException {
        for (int id : ids) {
            keyboard.findViewById(id).performClick();
        }
        settleFor(SETTLE);
    }

    /**
     * Taps the view that opens a CommonSelectorActivity, taps the row with the name there (laid out tall
     * enough to show every row) and hands its choice back. Returns the selector.
     */
    public static Activity pick(Activity screen, int viewId, String name) throws Exception {
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(viewId).performClick();
        settleFor(SETTLE);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("nothing to pick from: " + ShadowToast.getTextOfLatestToast(), request);
        assertEquals(CommonSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity selector = open(request.intent);
        ListView list = list(selector, R.id.lv_common_select);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        View row = row(list, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(screen).receiveResult(request.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        settleFor(SETTLE);
        return selector;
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
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return post(Urls.SCHEME_AUTHORITY + "/app/" + name, token(mobile), form.toString()).getString("content");
    }

    /** Deletes a record on the stand-in as the given user would (DELETE /app/<name>/<id>). */
    public static void deleteOnServer(String mobile, String name, String id) throws Exception {
        send("DELETE", Urls.SCHEME_AUTHORITY + "/app/" + name + "/" + id, token(mobile), "");
    }

    private static String token(String mobile) throws Exception {
        JSONObject login = post(Urls.SCHEME_AUTHORITY + "/app/enterprise_user/authenticate", null,
                "mobile=" + mobile + "&password=123456");
        return JSON.parseObject(login.getString("content")).getString("appAccessToken");
    }

    /** The user's sign-in at the customer today, as the customer hub's 签到 saves it: the seeded enterprise asks for one before billing or picking the customer. */
    public static void signedInAt(String mobile, String customerId) throws Exception {
        createOnServer(mobile, "mapLocation", "type", "signIn", "sourceId", customerId, "recordDate", String.valueOf(System.currentTimeMillis()));
    }

    /** A signed sales order that the boss makes on the stand-in, billed by 张业务 on the day and owed in full from it, with one line of the goods. */
    public static void orderOnServer(String code, String customer, long date, String money, String goods, String qty, String cost) throws Exception {
        String id = createOnServer("13800000002", "order", "customer", customer, "code", code, "type", "salesOrder",
                "status", "signed", "isReturn", "0", "orderDate", String.valueOf(date), "preReceiptDate", String.valueOf(date),
                "totalMoney", money, "receivableMoney", money, "receiptMoney", "0",
                "operator", "e1000000000000000000000000000001", "operatorName", "张业务");
        createOnServer("13800000002", "order_dtl", "order", id, "goods", goods, "qty", qty, "saleQty", qty,
                "money", money, "costPrice", cost, "isGift", "0");
    }

    /** The car-request page's 保存, opened from the 其他 tab, as the page posts it with the address and token the app hands it: 24 bottles of water from 主仓库 to 一号车仓. */
    public static void requestCarStock(Activity other) throws Exception {
        Activity page = openFrom(other, R.id.layout_car_require_goods, ue.ykx.other.carrequiregoods.CarRequireGoodsActivity.class);
        JSONObject data = JSON.parseObject(((ue.ykx.other.carrequiregoods.JsInterface) shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_car_require_goods))
                .getJavascriptInterface("myjs")).getAppData());
        String move = "{\"warehouseOut\":\"主仓库\",\"warehouseIn\":\"一号车仓\",\"status\":\"created\",\"moveDate\":"
                + System.currentTimeMillis() + ",\"totalQty\":24,\"totalMoney\":48}";
        String dtls = "[{\"goods\":\"e8000000000000000000000000000001\",\"moveUnit\":\"瓶\",\"moveQty\":24,\"unit\":\"瓶\",\"qty\":24,\"price\":2}]";
        post(data.getString("baseurl") + "app/move", data.getString("accessToken"),
                "moveJson=" + android.net.Uri.encode(move) + "&moveDtlsJson=" + android.net.Uri.encode(dtls));
    }

    private static JSONObject post(String url, String token, String form) throws Exception {
        return send("POST", url, token, form);
    }

    private static JSONObject send(String method, String url, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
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
        return JSON.parseArray(contentOnServer(name));
    }

    /** Draws a stroke on the signature pad of the scrawl screen and saves it; the file it was saved to. */
    public static String sign(Activity scrawl) throws Exception {
        View pad = scrawl.findViewById(R.id.handwriteview);
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 300);
        Canvas screen = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        pad.draw(screen);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.draw(screen);
        RootApp.settle(1);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 150, 0));
        pad.draw(screen);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 150, 0));
        scrawl.findViewById(R.id.btn_save).performClick();
        assertTrue(RootApp.await(scrawl::isFinishing));
        String signature = shadowOf(scrawl).getResultIntent().getStringExtra("img_path");
        assertNotNull("the signature was not saved", signature);
        return signature;
    }

    /** The goods' qty in the warehouse on the stand-in, in base units. */
    public static java.math.BigDecimal stockOnServer(String goods, String warehouse) {
        java.math.BigDecimal qty = java.math.BigDecimal.ZERO;
        for (JSONObject row : JSON.parseArray(contentOnServer("goods_stock"), JSONObject.class)) {
            qty = goods.equals(row.getString("goods")) && warehouse.equals(row.getString("warehouse")) ? qty.add(row.getBigDecimal("qty")) : qty;
        }
        return qty;
    }

    /** The content of the stand-in's reply to the signed-in user's GET /app/<path> (null where it holds nothing). */
    public static String contentOnServer(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Urls.SCHEME_AUTHORITY + "/app/" + path).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + PrincipalUtils.getAccessToken(app()));
            try (InputStream in = connection.getInputStream()) {
                JSONObject reply = JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
                assertEquals(0, reply.getIntValue("status"));
                return reply.getString("content");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A record as the server sends it in a pull: the id, not deleted, version 1, and the given fields. */
    public static SyncRecord record(String id, Object... fieldsAndValues) {
        SyncRecord record = new SyncRecord();
        record.put("id", id);
        record.put("is_deleted", 0);
        record.put("version", 1L);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return record;
    }

    /** Writes rows the way a pull from the server does. */
    public static void pull(String table, SyncRecord... records) throws Exception {
        SyncTable syncTable = new SyncTable();
        syncTable.put(table, Arrays.asList(records));
        CoreSynchronizer.updateLocalDbBySyncTable(RuntimeEnvironment.getApplication(), syncTable);
    }

    /**
     * From the Other tab's 巡查拍照: a new patrol photo of 幸福超市, one photo in the 门头照
     * category taken with the camera (which writes where the screen asks), saved, by 张业务 signed in there. Returns the list.
     */
    public static Activity takePatrolPhoto() throws Exception {
        signedInAt("13800000001", "ec000000000000000000000000000001");
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the enterprise locates new photos (as seeded): the device lets the app locate
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the device's storage, where the picture folder was made when the app started
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(CommonAttributes.SD_CARD_DIRECTORY));
        Activity photos = open(new Intent(app(), PatrolPhotographActivity.class), SETTLE);
        photos.findViewById(R.id.iv_add).performClick();
        assertTrue(await(() -> photos.findViewById(R.id.lv_select_customer) != null));
        ListView customers = list(photos, R.id.lv_select_customer);
        assertTrue(await(() -> texts(customers).contains("幸福超市")));
        shadowOf(app()).clearNextStartedActivities();
        View customer = row(customers, "幸福超市");
        customers.performItemClick(customer, customers.indexOfChild(customer), customers.indexOfChild(customer));
        assertTrue(ShadowToast.getTextOfLatestToast(), await(() -> shadowOf(app()).peekNextStartedActivity() != null));
        Activity edit = openNext("the customer", EditPatrolPhotographActivity.class);
        ListView categories = edit.findViewById(R.id.lv_edit_pp);
        assertTrue(await(() -> categories.getAdapter().getCount() > categories.getHeaderViewsCount()));
        View screen = edit.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 4000);
        View category = row(categories, "门头照");
        GridView grid = category.findViewById(R.id.gv_images);
        View camera = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);

        shadowOf(edit).clearNextStartedActivities();
        camera.findViewById(R.id.iv_photograph).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("the camera did not open", shot);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes the file the screen's uri names (the provider shares external storage as "external")
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);

        edit.findViewById(R.id.iv_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), await(edit::isFinishing));
        shadowOf(photos).receiveResult(shot.intent, Activity.RESULT_OK, null);
        return photos;
    }

    /** Bluetooth on and one paired printer (named BT-58) at the address, whose socket writes into the pipe returned. */
    public static PipedInputStream pairedPrinter(String address) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(address);
        shadowOf(printer).setName("BT-58");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        PipedInputStream paper = new PipedInputStream(1 << 20);
        shadowOf(printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .setOutputStream(new PipedOutputStream(paper));
        return paper;
    }

    /** How many printed bytes wait in the pipe (0 where it is broken). */
    public static int available(PipedInputStream paper) {
        try {
            return paper.available();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /**
     * Drops what printing keeps in statics for the next test in the JVM: the service and its link,
     * the connected flag (release leaves it set) and the print template loaded at login.
     */
    public static void forgetPrinting() {
        PrintManager.release();
        ReflectionHelpers.setStaticField(PrintManager.class, "connected", false);
        ReflectionHelpers.setStaticField(BaseActivity.class, "printTemplate", null);
    }
}
