package ue.ykx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ue.core.bas.asynctask.ReadAnnounceMessageAsyncTask;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.result.AsyncTaskResult;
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
import ue.ykx.me.personalsetting.BusinessFragment;
import ue.ykx.report.ReportBossFragment;
import ue.ykx.view.OrderButton;

/**
 * The boss and logistics shells: a login with the role's account opens the role's shell, each of
 * its tabs shows its fragment, the logistics home and more tabs open the logistics screens, the
 * boss approves a pending item from the approval tab and the boss shell marks unread messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsAndBossShellsTest {

    /**
     * The Robolectric application; its string resources give the expected titles, and its shadow
     * holds the queue of started intents.
     */
    private final YkxApplication app = (YkxApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RootApp.startBackend();
    }

    /**
     * Waits for the test's background work before signing out, so a late callback does not reach
     * the next test's screens.
     */
    @After
    public void tearDown() {
        RootApp.stopBackend();
    }

    /**
     * The home tab hides the title bar; every other tab shows it with the tab's own title.
     */
    @Test
    public void theBossLogsInToTheBossShellAndOpensEachTab() throws Exception {
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        View title = shell.findViewById(R.id.title_main);

        RootApp.assertShowing(shell, HomeBossFragment.class);
        assertEquals(View.GONE, title.getVisibility());

        // Each row gives the tab's view id, the fragment that must then be added and visible, and
        // the string resource its title must show.
        Object[][] tabs = {
                {R.id.tv_approved, ApprovedBossFragment.class, R.string.approved},
                {R.id.tv_business, BusinessFragment.class, R.string.a18_tab_business},
                {R.id.tv_report, ReportBossFragment.class, R.string.a18_tab_report},
                {R.id.tv_me, MeBossFragment.class, R.string.common_me},
        };
        for (Object[] tab : tabs) {
            shell.findViewById((Integer) tab[0]).performClick();
            // Lets the fragment transaction commit and the tab's loads come back before
            // assertShowing looks the fragment up.
            RootApp.settle();
            RootApp.assertShowing(shell, (Class<?>) tab[1]);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(app.getString((Integer) tab[2]), ((TextView) shell.findViewById(R.id.txt_title)).getText().toString());
        }
        // Going back to home checks that the title hides again on a switch, not only on the first
        // display.
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        RootApp.assertShowing(shell, HomeBossFragment.class);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void theApprovalTabMarksTheDateSortItListsBy() throws Exception {
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        shell.findViewById(R.id.tv_approved).performClick();
        RootApp.settle();
        // The fragment is found by its class-name tag, the same tag assertShowing relies on; its
        // view exists only after the settle.
        View approved = shell.getFragmentManager().findFragmentByTag(ApprovedBossFragment.class.getName()).getView();

        // The list opens sorted by time, so only the time button is checked and the proposer
        // button is not.
        assertTrue(((OrderButton) approved.findViewById(R.id.ob_time)).isChecked());
        assertTrue(!((OrderButton) approved.findViewById(R.id.ob_proposer)).isChecked());
    }

    @Test
    public void theShipperLogsInToTheLogisticsShellAndOpensEachTab() throws Exception {
        Activity shell = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        View title = shell.findViewById(R.id.title_main);

        RootApp.assertShowing(shell, LogisticalHomeFragment.class);
        assertEquals(View.GONE, title.getVisibility());

        // The titles here are literal texts rather than string resources.
        Object[][] tabs = {
                {R.id.tv_order, LogisticalOrderFragment.class, "订单"},
                {R.id.tv_other, LogisticalOtherFragment.class, "更多"},
                {R.id.tv_me, MeFragment.class, "我的"},
        };
        for (Object[] tab : tabs) {
            shell.findViewById((Integer) tab[0]).performClick();
            RootApp.settle();
            RootApp.assertShowing(shell, (Class<?>) tab[1]);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(tab[2], ((TextView) shell.findViewById(R.id.txt_title)).getText().toString());
        }
        shell.findViewById(R.id.tv_home).performClick();
        RootApp.settle();
        RootApp.assertShowing(shell, LogisticalHomeFragment.class);
        assertEquals(View.GONE, title.getVisibility());
    }


    @Test
    public void theShippersHomeGridCardsAndMoreTabOpenTheLogisticsScreens() throws Exception {
        Activity shell = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        Set<String> opened = new HashSet<>();

        // The grid items are clicked with a null view, so the grid's item listener is driven only
        // by position and id.
        GridView grid = (GridView) shell.findViewById(R.id.gv_items);
        // Guards against an empty adapter, which would let the loop below pass without opening
        // anything.
        assertTrue("the function grid is empty", grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            // After each click the started intent is taken and the queue cleared, so one click's
            // screen is never counted for the next.
            openStarted(opened);
        }
        int[] cards = {R.id.tr_l1, R.id.tr_r1, R.id.tr_l2, R.id.tr_r2,
                R.id.layout_line1_left, R.id.layout_line1_right, R.id.layout_line2_left, R.id.layout_line2_right};
        for (int card : cards) {
            shell.findViewById(card).performClick();
            openStarted(opened);
        }
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        int[] rows = {R.id.ll_line_0, R.id.ll_receive_order_money, R.id.tr_owe_order_manage, R.id.ll_goods_rejected,
                R.id.ll_fee, R.id.ll_take_photo, R.id.ll_ku_cun_yu_jing};
        for (int row : rows) {
            shell.findViewById(row).performClick();
            openStarted(opened);
        }

        // containsAll rather than equality, because screens outside this list may be recorded too;
        // "/null" marks a screen started without a "type" extra.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(
                LogisticalOrderActivity.class.getName() + "/dai_qian_shou_ding_dan",
                LogisticalOrderActivity.class.getName() + "/pei_song_jiao_zhang",
                LogisticalDailyActivity.class.getName() + "/pei_song_ri_bao",
                LogisticalQianDanManageActivity.class.getName() + "/null")));
    }

    @Test
    public void theWarehouseKeepersCardsOpenTheStockInAndOrderLists() throws Exception {
        Activity shell = RootApp.logIn("13800000003", "123456", LogisticalMainActivity.class);
        // The seeded logistics account is a shipper; the keeper's shell is the same one with its role.
        EnterpriseUser keeper = new EnterpriseUser();
        keeper.setName(PrincipalUtils.getName(app));
        keeper.setMobile(PrincipalUtils.getMobile(app));
        keeper.setInnerCode(PrincipalUtils.getInnerCode(app));
        keeper.setRole(EnterpriseUser.Role.whKeeper);
        PrincipalUtils.refresh(app, keeper);
        // A new shell is built after the refresh, so that it reads the keeper role when it is
        // created; the first shell stays as it was built for the shipper.
        shell = RootApp.open(new Intent(app, LogisticalMainActivity.class));
        Set<String> opened = new HashSet<>();

        int[] cards = {R.id.tr_l1, R.id.tr_r1, R.id.tr_l2, R.id.tr_r2,
                R.id.layout_line1_left, R.id.layout_line1_right, R.id.layout_line2_left, R.id.layout_line2_right};
        for (int card : cards) {
            shell.findViewById(card).performClick();
            openStarted(opened);
        }
        shell.findViewById(R.id.tv_other).performClick();
        RootApp.settle();
        shell.findViewById(R.id.ll_line_0).performClick();
        // The 车辆调度 row's screen is returned so that its add button can be clicked; that click is
        // recorded as VehicleSchedulingActivity/null.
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
        MainBossActivity shell = (MainBossActivity) RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        View mark = shell.findViewById(R.id.v_message_state);
        // The seed holds no unread message for the boss, so the mark starts hidden.
        assertEquals(View.GONE, mark.getVisibility());

        String id = RootApp.createOnServer("13800000002", "announce_message", "name", "盘点通知", "content", "本周六下午盘点主仓库", "isRead", "0");
        // Called directly on the shell, then settled so that its request returns and the mark is
        // updated before the check.
        shell.loadingMessageState();
        RootApp.settle();
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Reading the message on the server, as the message screen does, clears the mark on the next load.
        AsyncTaskResult read = RootApp.run(new ReadAnnounceMessageAsyncTask(app, id));
        // Asserting success here separates a failed read from a shell that failed to clear the
        // mark.
        assertEquals(AsyncTaskResult.SUCCESS, read.getStatus());
        shell.loadingMessageState();
        RootApp.settle();
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void theBossApprovesAPendingOrderFromTheApprovalTab() throws Exception {
        Activity shell = RootApp.logIn("13800000002", "123456", MainBossActivity.class);
        // The same id is used as record id and as itemId, so the test can later fetch
        // unapproved_items/<id> and read its status.
        String id = "ab000000000000000000000000000001";
        RootApp.createOnServer("13800000002", "unapproved_items", "id", id, "itemId", id, "type", "salesOrder", "status", "unApproved",
                "applicant", "张业务", "customerName", "示例便利店", "money", "120", "applyDate", String.valueOf(System.currentTimeMillis()));

        shell.findViewById(R.id.tv_approved).performClick();
        RootApp.settle();
        ListView list = RootApp.list(shell, R.id.lv_eaa);
        assertTrue("the pending order is not listed", RootApp.await(() -> list.getAdapter().getCount() > 0));
        // Exactly one row, because the created item is the only pending one; the await above only
        // waits until the list has loaded.
        assertEquals(1, list.getAdapter().getCount());
        // The row's swipe menu: 同意 first, then 拒绝.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        // getView with no recycled view builds a fresh row; its second child holds the swipe
        // menu's buttons.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals(app.getString(R.string.consent), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        // Clicking 同意 asks for confirmation; the positive button of the latest alert dialog sends
        // the approval.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RootApp.settle();

        JSONObject item = JSON.parseObject(RootApp.contentOnServer("unapproved_items/" + id));
        assertEquals("approved", item.getString("status"));
    }

    // ------------------------------------------------------------------------------------------

    /**
     * Opens the screen the last click started, when it is one of the logistics screens, and checks
     * that it came up with its title. Records it as class/type and returns it.
     */
    private Activity openStarted(Set<String> opened) throws Exception {
        // Settles first, so that a screen started by a background callback after the click is
        // already in the queue.
        RootApp.settle();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Clearing the queue drops any further intents of this click, so they are not taken as the
        // next click's screen.
        shadowOf(app).clearNextStartedActivities();
        // Screens outside the logistics package, and clicks that start nothing, are skipped and
        // return null without failing.
        if (next == null || !next.getComponent().getClassName().startsWith("ue.ykx.logistics_application.")) {
            return null;
        }
        Activity screen = RootApp.open(next);
        TextView title = (TextView) screen.findViewById(R.id.txt_title);
        assertTrue(screen.getClass().getSimpleName() + " has no title", title != null && title.getText().length() > 0);
        // getStringExtra returns null for a missing "type", which the concatenation turns into the
        // text "null".
        opened.add(screen.getClass().getName() + "/" + next.getStringExtra("type"));
        return screen;
    }
}
