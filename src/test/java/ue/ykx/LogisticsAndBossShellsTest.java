package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;

import backend.Backend;
import ue.core.bas.asynctask.ReadAnnounceMessageAsyncTask;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.PrincipalUtils;
import ue.ykx.approved.ApprovedBossFragment;
import ue.ykx.home.HomeBossFragment;
import ue.ykx.logistics_application.view.InventoryOrderActivity;
import ue.ykx.logistics_application.view.LogisticalDailyActivity;
import ue.ykx.logistics_application.view.LogisticalHomeFragment;
import ue.ykx.logistics_application.view.LogisticalMainActivity;
import ue.ykx.logistics_application.view.LogisticalOrderActivity;
import ue.ykx.logistics_application.view.LogisticalOrderFragment;
import ue.ykx.logistics_application.view.LogisticalOtherFragment;
import ue.ykx.logistics_application.view.LogisticalQianDanManageActivity;
import ue.ykx.logistics_application.view.VehicleSchedulingActivity;
import ue.ykx.me.MeBossFragment;
import ue.ykx.me.MeFragment;
import ue.ykx.report.ReportBossFragment;

/**
 * The boss and logistics shells: a login with the role's account opens the role's shell, each of
 * its tabs shows its fragment, the logistics home and more tabs open the logistics screens, the
 * boss approves a pending item from the approval tab and the boss shell marks unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsAndBossShellsTest {

    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Backend.start(port);
        SQLiteOpenHelper.getInstance(app);
        SQLiteOpenHelper.cleanDb();
        new Urls("http://127.0.0.1:" + port);
        HttpUtils.refresh(app);
    }

    @After
    public void tearDown() {
        PrincipalUtils.logout(app);
        Backend.stop();
    }

    @Test
    public void theBossLogsInToTheBossShellAndOpensEachTab() throws Exception {
        Activity shell = logIn("13800000002", MainBossActivity.class);
        View title = shell.findViewById(R.id.title_main);

        assertShowing(shell, HomeBossFragment.class);
        assertEquals(View.GONE, title.getVisibility());

        Object[][] tabs = {
                {R.id.tv_approved, ApprovedBossFragment.class, R.string.approved},
                {R.id.tv_report, ReportBossFragment.class, R.string.a18_tab_report},
                {R.id.tv_me, MeBossFragment.class, R.string.common_me},
        };
        for (Object[] tab : tabs) {
            shell.findViewById((Integer) tab[0]).performClick();
            settle();
            assertShowing(shell, (Class<?>) tab[1]);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(app.getString((Integer) tab[2]), ((TextView) shell.findViewById(R.id.txt_title)).getText().toString());
        }
        shell.findViewById(R.id.tv_home).performClick();
        settle();
        assertShowing(shell, HomeBossFragment.class);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void theShipperLogsInToTheLogisticsShellAndOpensEachTab() throws Exception {
        Activity shell = logIn("13800000003", LogisticalMainActivity.class);
        View title = shell.findViewById(R.id.title_main);

        assertShowing(shell, LogisticalHomeFragment.class);
        assertEquals(View.GONE, title.getVisibility());

        Object[][] tabs = {
                {R.id.tv_order, LogisticalOrderFragment.class, "订单"},
                {R.id.tv_other, LogisticalOtherFragment.class, "更多"},
                {R.id.tv_me, MeFragment.class, "我的"},
        };
        for (Object[] tab : tabs) {
            shell.findViewById((Integer) tab[0]).performClick();
            settle();
            assertShowing(shell, (Class<?>) tab[1]);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(tab[2], ((TextView) shell.findViewById(R.id.txt_title)).getText().toString());
        }
        shell.findViewById(R.id.tv_home).performClick();
        settle();
        assertShowing(shell, LogisticalHomeFragment.class);
        assertEquals(View.GONE, title.getVisibility());
    }


    @Test
    public void theShippersHomeGridCardsAndMoreTabOpenTheLogisticsScreens() throws Exception {
        Activity shell = logIn("13800000003", LogisticalMainActivity.class);
        Set<String> opened = new HashSet<>();

        GridView grid = (GridView) shell.findViewById(R.id.gv_items);
        assertTrue("the function grid is empty", grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            openStarted(opened);
        }
        int[] cards = {R.id.tr_l1, R.id.tr_r1, R.id.tr_l2, R.id.tr_r2,
                R.id.layout_line1_left, R.id.layout_line1_right, R.id.layout_line2_left, R.id.layout_line2_right};
        for (int card : cards) {
            shell.findViewById(card).performClick();
            openStarted(opened);
        }
        shell.findViewById(R.id.tv_other).performClick();
        settle();
        int[] rows = {R.id.ll_line_0, R.id.ll_receive_order_money, R.id.tr_owe_order_manage, R.id.ll_goods_rejected,
                R.id.ll_fee, R.id.ll_take_photo, R.id.ll_ku_cun_yu_jing};
        for (int row : rows) {
            shell.findViewById(row).performClick();
            openStarted(opened);
        }

        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(
                LogisticalOrderActivity.class.getName() + "/dai_qian_shou_ding_dan",
                LogisticalOrderActivity.class.getName() + "/pei_song_jiao_zhang",
                LogisticalDailyActivity.class.getName() + "/pei_song_ri_bao",
                LogisticalQianDanManageActivity.class.getName() + "/null")));
    }

    @Test
    public void theWarehouseKeepersCardsOpenTheStockInAndOrderLists() throws Exception {
        Activity shell = logIn("13800000003", LogisticalMainActivity.class);
        // The seeded logistics account is a shipper; the keeper's shell is the same one with its role.
        EnterpriseUser keeper = new EnterpriseUser();
        keeper.setName(PrincipalUtils.getName(app));
        keeper.setMobile(PrincipalUtils.getMobile(app));
        keeper.setInnerCode(PrincipalUtils.getInnerCode(app));
        keeper.setRole(EnterpriseUser.Role.whKeeper);
        PrincipalUtils.refresh(app, keeper);
        shell = Robolectric.buildActivity(LogisticalMainActivity.class).setup().get();
        settle();
        Set<String> opened = new HashSet<>();

        int[] cards = {R.id.tr_l1, R.id.tr_r1, R.id.tr_l2, R.id.tr_r2,
                R.id.layout_line1_left, R.id.layout_line1_right, R.id.layout_line2_left, R.id.layout_line2_right};
        for (int card : cards) {
            shell.findViewById(card).performClick();
            openStarted(opened);
        }
        shell.findViewById(R.id.tv_other).performClick();
        settle();
        shell.findViewById(R.id.ll_line_0).performClick();
        Activity scheduling = openStarted(opened);
        scheduling.findViewById(R.id.iv_add).performClick();
        openStarted(opened);

        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(
                LogisticalOrderActivity.class.getName() + "/che_liang_diao_du",
                VehicleSchedulingActivity.class.getName() + "/null",
                LogisticalOrderActivity.class.getName() + "/dai_ru_ku_ding_dan",
                InventoryOrderActivity.class.getName() + "/jin_ri_ri_ku",
                InventoryOrderActivity.class.getName() + "/jin_ri_fa_huo",
                InventoryOrderActivity.class.getName() + "/jin_ri_diao_bo",
                InventoryOrderActivity.class.getName() + "/jin_ri_tui_huo")));
    }

    @Test
    public void theBossShellMarksTheHomeTabWhileAMessageIsUnread() throws Exception {
        MainBossActivity shell = (MainBossActivity) logIn("13800000002", MainBossActivity.class);
        View mark = shell.findViewById(R.id.v_message_state);
        assertEquals(View.GONE, mark.getVisibility());

        String id = postUnreadMessage("盘点通知", "本周六下午盘点主仓库");
        shell.loadingMessageState();
        settle();
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Reading the message on the server, as the message screen does, clears the mark on the next load.
        AsyncTaskResult read = run(new ReadAnnounceMessageAsyncTask(app, id));
        assertEquals(AsyncTaskResult.SUCCESS, read.getStatus());
        shell.loadingMessageState();
        settle();
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void theBossApprovesAPendingOrderFromTheApprovalTab() throws Exception {
        Activity shell = logIn("13800000002", MainBossActivity.class);
        String id = "ab000000000000000000000000000001";
        post(Urls.UNAPPROVED_ITEM_FIND_PAGE_URL, "id=" + id + "&itemId=" + id + "&type=salesOrder&status=unApproved"
                + "&applicant=" + URLEncoder.encode("张业务", "UTF-8") + "&customerName=" + URLEncoder.encode("示例便利店", "UTF-8")
                + "&money=120&applyDate=" + System.currentTimeMillis());

        shell.findViewById(R.id.tv_approved).performClick();
        settle();
        SwipeMenuListView list = ((PullToRefreshSwipeMenuListView) shell.findViewById(R.id.lv_eaa)).getRefreshableView();
        assertEquals(1, list.getAdapter().getCount());
        // The row's swipe menu: 同意 first, then 拒绝.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals(app.getString(R.string.consent), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        JSONObject item = JSON.parseObject(get(String.format(Urls.PROCESS_UNAPPROVED_ITEM_URL, id)).getString("content"));
        assertEquals("approved", item.getString("status"));
    }

    // ------------------------------------------------------------------------------------------

    /** Types the account into the login screen, logs in and opens the shell the login starts. */
    private Activity logIn(String mobile, Class<? extends Activity> expected) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        shadowOf(app).clearNextStartedActivities();
        login.findViewById(R.id.tv_login).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 60000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the login started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity shell = Robolectric.buildActivity(expected, next).setup().get();
        settle();
        return shell;
    }

    /**
     * Opens the screen the last click started, when it is one of the logistics screens, and checks
     * that it came up with its title. Records it as class/type and returns it.
     */
    private Activity openStarted(Set<String> opened) throws Exception {
        settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        if (next == null || !next.getComponent().getClassName().startsWith("ue.ykx.logistics_application.")) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        TextView title = (TextView) screen.findViewById(R.id.txt_title);
        assertTrue(cls.getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        opened.add(cls.getName() + "/" + next.getStringExtra("type"));
        return screen;
    }

    /** Adds an unread announce message for the signed-in user's enterprise on the backend stand-in. */
    private String postUnreadMessage(String name, String content) throws Exception {
        return post(Urls.ANNOUNCE_MESSAGE_FIND_PAGE_URL, "name=" + URLEncoder.encode(name, "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8") + "&isRead=0");
    }

    /** Creates a row on the backend stand-in as the signed-in user; returns its id. */
    private String post(String url, String form) throws Exception {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject reply = reply(connection);
        assertEquals(0, reply.getIntValue("status"));
        return reply.getString("content");
    }

    private JSONObject get(String url) throws Exception {
        return reply(open(url));
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + PrincipalUtils.getAccessToken(app));
        return connection;
    }

    private static JSONObject reply(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static <R extends AsyncTaskResult> R run(BaseAsyncTask<?> task) throws Exception {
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
            Thread.sleep(10);
        }
        assertNotNull("no result delivered", delivered.get());
        return (R) delivered.get();
    }

    private static void assertShowing(Activity shell, Class<?> fragmentClass) {
        Fragment fragment = shell.getFragmentManager().findFragmentByTag(fragmentClass.getName());
        assertNotNull(fragmentClass.getSimpleName() + " was not added", fragment);
        assertTrue(fragmentClass.getSimpleName() + " is not showing", fragment.isVisible());
    }

    /** Runs the main looper while the screen's loads come back from the backend stand-in. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
